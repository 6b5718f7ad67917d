#!/usr/bin/env bash
# Runs the example host of the card applet testTarjeta (001_org/src/test/java/org/dalralio/aca2/
# apprenovaciononline/pkcs/pkcs11/info/NavegadorApplet.java) on a SoftHSM2 card, in FOLDER (default /tmp/ejemplo-applet).
# Its installation there: the card (stubs/tarjeta/crear-tarjeta.sh); the PKCS#11 module the applet names,
# aetpkss1.dll, as a link to SoftHSM2's library in the working folder, which is on LD_LIBRARY_PATH; the plug-in's
# JRE folder (links to this JDK's), where the applet writes its traces (java.home/ACA/logs). The JVM leaves
# jdk.jsobject out, so the applet gets the stubs' netscape.javascript.JSObject.
set -euo pipefail
cd "$(dirname "$0")/.."
R=$PWD
E=$(mkdir -p "${1:-/tmp/ejemplo-applet}" && cd "${1:-/tmp/ejemplo-applet}" && pwd)
mvn -q -pl 001_org -am test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
bash stubs/tarjeta/crear-tarjeta.sh "$E/tarjeta"
mkdir -p "$E/pkcs11" "$E/jre"
ln -sfn /usr/lib/softhsm/libsofthsm2.so "$E/pkcs11/aetpkss1.dll"
JDK=$(java -XshowSettings:properties -version 2>&1 | sed -n 's/^ *java.home = //p')
for f in "$JDK"/*; do ln -sfn "$f" "$E/jre/"; done
cd "$E/pkcs11"
SOFTHSM2_CONF=$E/tarjeta/softhsm2.conf LD_LIBRARY_PATH=$E/pkcs11 java -Djava.home="$E/jre" \
  --limit-modules java.se,jdk.crypto.cryptoki -Djava.awt.headless=false \
  --add-exports=jdk.crypto.cryptoki/sun.security.pkcs11.wrapper=ALL-UNNAMED \
  -cp "$R/001_org/target/test-classes:$R/001_org/target/classes:$(cat "$R/001_org/target/cp.txt")" \
  org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info.NavegadorApplet
