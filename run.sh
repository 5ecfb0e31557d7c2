#!/bin/sh
# Builds the project and starts the stand-in game (stubs/) with the mod jar on one loader:
#   ./run.sh [fabric|neoforge] [--username NAME]
# An integrated server (world in run/world, config in run/config) and the client with one player logged in;
# player actions are read from standard input, one a line, until "quit" or the end of input (see README).
set -e
ROOT=$(cd "$(dirname "$0")" && pwd)
LOADER=${1:-fabric}
[ $# -gt 0 ] && shift
case "$LOADER" in fabric|neoforge) ;; *) echo "usage: $0 [fabric|neoforge] [--username NAME]" >&2; exit 2 ;; esac
JAVA_HOME=${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -1)}
export JAVA_HOME
cd "$ROOT"
mvn -B -q package -DskipTests dependency:build-classpath -Dmdep.outputFile=target/runtime-cp.txt \
    -Dmdep.includeScope=runtime </dev/null >&2
mkdir -p run
cd run
exec "$JAVA_HOME/bin/java" -javaagent:"$ROOT/stubs/target/stubs-1.0.0.jar" -Dstandin.loader="$LOADER" \
    -Djava.awt.headless=true -Dorg.slf4j.simpleLogger.logFile=System.out --sun-misc-unsafe-memory-access=allow \
    -Djava.util.logging.SimpleFormatter.format='[%4$s] %5$s%n' \
    -cp "$ROOT/mod/target/corerpg-quests-1.0.0.jar:$(cat "$ROOT/mod/target/runtime-cp.txt")" \
    net.minecraft.client.main.Main "$@"
