#!/usr/bin/env bash
# Builds the driver and starts it on the sample settings in config/ (needs a display: see README).
set -e
cd "$(dirname "$0")"
mvn -q -B -DskipTests package
mkdir -p logs
CP=001_com/target/classes:$(cat 001_com/target/classpath)
MP=$(tr : '\n' < 001_com/target/classpath | grep 'javafx-.*-linux' | paste -sd:)
exec java --module-path "$MP" --add-modules javafx.controls -cp "$CP" \
    elderel.JSTXDriver --ConfigFile=config/DriverConfig.xml --Run=true "$@"
