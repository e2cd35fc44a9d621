#!/bin/sh
# Starts the server as a user would: builds it, lays a fresh copy of the shipped home (home/) in
# target/home, and runs StartServer in its working folder, so that no tracked file changes.
set -e
cd "$(dirname "$0")"
mvn -B -q -DskipTests package dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/classpath.txt
rm -rf target/home
cp -r home target/home
mkdir -p target/home/logs target/home/working/lib target/home/working/logs target/home/working/tmp
cd target/home/working
exec java --add-opens java.base/java.lang=ALL-UNNAMED -Djava.awt.headless=true -Djava.io.tmpdir=tmp -cp "../../classes:$(cat ../../classpath.txt)" \
    com.adventnet.appmanager.server.startup.StartServer "$@"
