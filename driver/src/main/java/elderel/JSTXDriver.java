/*
 * JavaFX application that sets up and shows the STX driver window. init runs first: it picks a
 * configuration file, has a new EldeRel read it, and records the Run and Minimized launch flags.
 * start then builds a driver tab and a Hardware tab from what EldeRel loaded, plus a Run button
 * that toggles the driver. When a system tray is available, closing the window only hides it and
 * the tray menu shows it again or exits. stop stops the driver and deactivates every device.
 */
package elderel;

import com.galmefen.hardware.STXDevice;
import com.galmefen.utils.TreeBranches;

import java.awt.AWTException;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JSTXDriver extends Application {

    static Logger log = LogManager.getLogger(JSTXDriver.class.getName());
    BorderPane borderPane = null;
    TabPane tabPane = null;
    Tab driverTab;
    Tab hardwareTab;
    private TreeView treeView;
    /**
     * Gates the tray balloon in showProgramIsMinimizedMsg, which shows it only while this is true
     * and then clears it.
     */
    private boolean firstTime;
    /**
     * Null when the tray is unsupported or adding the icon failed; start then leaves implicit exit
     * on and skips hiding the window at launch.
     */
    private TrayIcon trayIcon;
    private Button runButton;
    private String ConfigFile;
    private boolean IsRun = false;
    /**
     * Set from the Minimized flag; start hides the window only if a tray icon exists, since the
     * tray menu is the only way back to it.
     */
    private boolean IsHide = false;
    private String version = "1.0.20";

    EldeRel drv;

    @Override
    public void init() throws Exception {
        super.init();

        // Created in init, before any window exists, so the configuration is loaded by the time
        // start reads the driver's branches and devices.
        drv = new EldeRel(log);
        drv.setJdriver(this);

        Format formatter = new SimpleDateFormat("dd.MM.yyyy");
        log.info("RUN: " + formatter.format(new Date()));

        // Named parameters come from launch arguments of the form --name=value, for example
        // --Run=true.
        Map<String, String> param = getParameters().getNamed();

        // Lookup order: the ConfigFile parameter if that file exists, else DriverConfig.xml in the
        // working directory, else the fixed path below. A parameter naming a missing file is
        // blanked and goes straight to the fixed path, without trying the working directory.
        ConfigFile = param.get("ConfigFile");
        if (ConfigFile == null) {
            File file = new File(System.getProperty("user.dir") + "\\DriverConfig.xml");
            if (file.exists()) {
                ConfigFile = System.getProperty("user.dir") + "\\DriverConfig.xml";
            } else {
                log.error("File does not exists 1: " + ConfigFile);

            }
        } else {
            File file = new File(ConfigFile);
            if (!file.exists()) {
                log.error("File does not exists 2: " + ConfigFile);
                ConfigFile = "";
            }
        }

        if (ConfigFile == null || ConfigFile.isEmpty()) {
            ConfigFile = "C:\\DriverConfig\\DriverConfig.xml";
        }

        // Last check on the chosen path: on failure a Swing dialog reports it, ReadConfigFile is
        // skipped and the JavaFX runtime is asked to exit.
        File file = new File(ConfigFile);
        if (!file.exists()) {
            log.error("File does not exists 3: " + ConfigFile);
            ConfigFile = "";
            JOptionPane.showMessageDialog(null, "Configuration File: \"DriverConfig.xml\" has not been found!", "Error!", JOptionPane.ERROR_MESSAGE);
            log.error("Exit, configuration file has not been found");
            Platform.exit();
        } else {
            log.info("Read ConfigFile:" + ConfigFile);
            drv.ReadConfigFile(ConfigFile);
        }

        // equals is case-sensitive, so only the exact value true enables auto-run; True or 1 leave
        // it off.
        if (param.get("Run") != null && param.get("Run").equals("true")) {
            IsRun = true;
        }

        if (param.get("Minimized") != null && param.get("Minimized").equals("true")) {
            IsHide = true;
        }

    }

    @Override
    public void start(Stage primaryStage) {
        new SplashStage().show();

        borderPane = new BorderPane();
        tabPane = new TabPane();
        tabPane.setSide(Side.TOP);
        tabPane.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);

        driverTab = new Tab("STX Driver");

        HBox DriverhBox = new HBox();
        runButton = new Button("Run");
        runButton.setPrefSize(90, 35);
        // Chooses run or stop from the driver's own running state rather than the caption; this
        // handler never changes the caption, SetBtnCaption does.
        runButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if (!drv.isIsRun()) {
                    drv.run();
                } else {
                    drv.stop();
                }

            }
        });
        DriverhBox.setPadding(new Insets(5, 0, 5, 0));
        DriverhBox.setAlignment(Pos.CENTER);
        DriverhBox.getChildren().add(runButton);

        treeView = new TreeView();
        TreeItem<String> treeRoot = new TreeItem<>("Root node");

        treeRoot.getChildren().addAll(new TreeItem("Config File"));
        // size() - 1 picks the item just added, so the path becomes the only child of Config File.
        treeRoot.getChildren().get(treeRoot.getChildren().size() - 1).getChildren().add(new TreeItem("Path: \t" + ConfigFile));

        // Each driver branch becomes a top-level item with one child per caption, in list order;
        // the hidden root keeps them all at the top.
        for (TreeBranches branches : drv.getMainTreeBranches()) {
            treeRoot.getChildren().addAll(new TreeItem(branches.getCaption()));
            for (String capt : branches.getChildren()) {
                treeRoot.getChildren().get(treeRoot.getChildren().size() - 1).getChildren().add(new TreeItem(capt));
            }
        }

        treeView.setShowRoot(false);
        treeView.setRoot(treeRoot);

        borderPane.setBottom(DriverhBox);

        hardwareTab = new Tab("Hardware");
        driverTab.setContent(treeView);

        // Created only when the first device is met, so with no devices the Hardware tab stays
        // without content.
        TabPane DevTabPane = null;
        for (STXDevice device : drv.getSTXSys().getDevices()) {
            if (DevTabPane == null) {
                DevTabPane = new TabPane();
                DevTabPane.setSide(Side.TOP);
                DevTabPane.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);
            }

            Tab tabDev = new Tab(device.getID());
            TreeView treeViewDev = new TreeView();
            TreeItem<String> treeRootDev = new TreeItem<>("Root node");
            for (TreeBranches branches : device.getDeviceTreeBranchesList()) {
                treeRootDev.getChildren().addAll(new TreeItem(branches.getCaption()));
                for (String capt : branches.getChildren()) {
                    treeRootDev.getChildren().get(treeRootDev.getChildren().size() - 1).getChildren().add(new TreeItem(capt));
                }
            }
            treeViewDev.setShowRoot(false);
            treeViewDev.setRoot(treeRootDev);

            tabDev.setContent(treeViewDev);
            DevTabPane.getTabs().add(tabDev);
        }

        if (DevTabPane != null) {
            hardwareTab.setContent(DevTabPane);
        }

        tabPane.getTabs().addAll(driverTab, hardwareTab);
        borderPane.setCenter(tabPane);

        Scene scene = new Scene(borderPane, 400, 250);

        // Must run before the implicit-exit line below, which reads the trayIcon this call sets or
        // leaves null.
        createTrayIcon(primaryStage);
        firstTime = false;
        // Implicit exit is turned off only with a tray icon, so that hiding the last window to the
        // tray does not end the JavaFX runtime; without one, closing the window ends it.
        Platform.setImplicitExit(trayIcon == null);

        try {
            Image ico = new Image(JSTXDriver.class.getResourceAsStream("lic_small.png"));
            primaryStage.getIcons().add(ico);
        } catch (Exception E) {
            log.error(E.getMessage());
        }

        primaryStage.setTitle("STX Driver (" + version + ")");
        primaryStage.setScene(scene);
        primaryStage.show();

        if (IsRun) {
            drv.run();
        }
        if (IsHide && trayIcon != null) {
            primaryStage.hide();
        }
    }

    @Override
    public void stop() throws Exception {
        // The driver is stopped first, then devices are deactivated; the outer catch covers
        // failures in stopping the driver or fetching the device list, which skip all
        // deactivation.
        try {
            if (drv.isIsRun()) {
                drv.stop();
            }

            for (STXDevice dev : drv.getSTXSys().getDevices()) {
                // Each device has its own try, so one failing Deactivate is logged and the rest
                // are still deactivated.
                try {
                    dev.Deactivate();
                } catch (Exception E) {
                    log.error(E.getMessage());
                }

            }

        } catch (Exception E) {
            log.error(E.getMessage());
        }

        log.info("Application stop");
    }
    
    /**
     * Does nothing without a system tray, leaving trayIcon null; otherwise closing the window
     * hides it, and the tray icon's Show item and default action restore it.
     */
    public void createTrayIcon(final Stage stage) {
        if (SystemTray.isSupported()) {
            // get the SystemTray instance
            SystemTray tray = SystemTray.getSystemTray();
            // load an image
            java.awt.Image image = null;
            try {
                image = Toolkit.getDefaultToolkit().getImage(getClass().getResource("lic_small.png"));
            } catch (Exception E) {
                log.error(E.getMessage());
            }

            stage.setOnCloseRequest(new EventHandler<WindowEvent>() {

                @Override
                public void handle(final WindowEvent t) {
                    hide(stage); // hide the program
                }

            });

            // listener that terminates the application
            final ActionListener closeListener = new ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // stop() runs before launch returns in main, which then ends the process.
                    Platform.exit();
                }
            };

            ActionListener showListener = new ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // AWT listeners run on the AWT event thread, so the stage is shown through
                    // runLater on the JavaFX thread.
                    Platform.runLater(new Runnable() {

                        @Override
                        public void run() {
                            stage.show();
                        }
                    });

                }
            };

            // create a popup menu
            PopupMenu popup = new PopupMenu();

            MenuItem showItem = new MenuItem("Show");
            showItem.addActionListener(showListener);
            popup.add(showItem);

            MenuItem closeItem = new MenuItem("Close");
            closeItem.addActionListener(closeListener);
            popup.add(closeItem);

            // construct a TrayIcon
            trayIcon = new TrayIcon(image, "STX Driver", popup);
            // the default tray icon action shows the window
            trayIcon.addActionListener(showListener);

            // add the tray image
            try {
                // If the tray refuses the icon, trayIcon is reset to null so start treats the tray
                // as absent.
                tray.add(trayIcon);
            } catch (AWTException e) {
                log.error(e.getMessage());
                System.err.println(e);
                trayIcon = null;
            }
        }
    }

    private void hide(final Stage stage) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                if (SystemTray.isSupported()) {
                    stage.hide();
                    JSTXDriver.this.showProgramIsMinimizedMsg();
                } else {
                    System.exit(0);
                }
            }
        });
    }

    /**
     * Shows the INFO balloon once: firstTime is cleared after the first display, so later hides
     * show nothing until it is set true again.
     */
    public void showProgramIsMinimizedMsg() {
        if (firstTime) {
            trayIcon.displayMessage("Some message.", "Some other message.",
                    TrayIcon.MessageType.INFO);
            firstTime = false;
        }
    }

    public static void main(String[] args) {

        launch(args);
        // launch returns once stop() has run; System.exit is called so that AWT tray threads and
        // the scheduler cannot keep the JVM running.
        System.exit(0);
    }

    /**
     * Changes a JavaFX control, so callers must be on the JavaFX thread; runButton is null until
     * start has run.
     */
    public void SetBtnCaption(String capt) {
        runButton.setText(capt);
    }

    public String getVersion() {
        return version;
    }
}
