/*
 * Borderless splash window: a 495x306 pane clipped to rounded corners on a transparent stage,
 * styled by css/main.css and closed by itself about three seconds after construction.
 */
package elderel;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class SplashStage extends Stage {

    public SplashStage() {

        StackPane root = new StackPane();
        root.setId("ROOTNODE");

        Rectangle rect = new Rectangle(495, 306);
        rect.setArcHeight(30);
        rect.setArcWidth(30);

        root.setClip(rect);

        Scene scene = new Scene(root, 495, 306);
        initStyle(StageStyle.TRANSPARENT);
        scene.setFill(Color.TRANSPARENT);
        setScene(scene);
        // css/main.css must sit next to this class; if getResource finds nothing it returns null
        // and toString throws.
        getScene().getStylesheets()
                .setAll(SplashStage.class.getResource("css/main.css").toString());
        Close();

    }

    public void Close() {
        // Waits on its own thread so the JavaFX thread is not blocked, then closes through
        // runLater; an interrupt just closes it early.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException ignored) {}
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        close();
                    }
                });
            }
        }).start();

    }
}
