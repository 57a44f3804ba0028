#!/usr/bin/env bash
# Builds the driver, starts the stand-in STX device (stubs/) on two socat links with a few plates, and
# then the program on the sample settings in config/ (needs a display: see README).
set -e
cd "$(dirname "$0")"
mvn -q -B -DskipTests package
mkdir -p logs/lowlevel logs/highlevel /tmp/stx
trap 'kill $(jobs -p) 2>/dev/null' EXIT
for port in STX1 BCR1; do
    socat pty,raw,echo=0,link=/tmp/stx/$port pty,raw,echo=0,link=/tmp/stx/$port.dev &
done
until [ -e /tmp/stx/STX1.dev ] && [ -e /tmp/stx/BCR1.dev ]; do sleep 0.1; done
java -cp stubs/target/classes stubs.STXStandIn /tmp/stx/STX1.dev /tmp/stx/BCR1.dev 3x5 1,2=P0001 xfer=P0009 &
CP=driver/target/classes:$(cat driver/target/classpath)
MP=$(tr : '\n' < driver/target/classpath | grep 'javafx-.*-linux' | paste -sd:)
LD_PRELOAD=$PWD/stubs/target/libnullmodem.so java -Dgnu.io.rxtx.SerialPorts=/tmp/stx/STX1:/tmp/stx/BCR1 \
    --module-path "$MP" --add-modules javafx.controls -cp "$CP" \
    elderel.JSTXDriver --ConfigFile=config/DriverConfig.xml --Run=true "$@"
