#!/usr/bin/env bash
# Starts Alveren: builds when needed, starts the stand-in server (stubs/server) on a free local port,
# runs the MIDlet in MicroEmulator 2.0.4 with the server as its HTTP proxy, and stops the server
# when the emulator's window closes. Extra arguments go to MicroEmulator (e.g. --device ...).
set -euo pipefail
cd "$(dirname "$0")"

STAMP=target/.run-build-stamp
if [ ! -f "$STAMP" ] || [ ! -d target/classes ] \
    || [ -n "$(find src/main stubs pom.xml -type f -newer "$STAMP" -print -quit)" ]; then
    echo "Building..."
    mvn -q -DskipTests compile
    touch "$STAMP"
fi

REPO="${M2_REPO:-$HOME/.m2/repository}"
EMULATOR="$REPO/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar"
if [ ! -f "$EMULATOR" ]; then
    # another local repository (settings.xml): let Maven name the jar
    mvn -q dependency:build-classpath -Dmdep.includeArtifactIds=microemulator -Dmdep.outputFile=target/emulator.cp
    EMULATOR="$(cat target/emulator.cp)"
fi

LOG=target/stand-in-server.log
java -cp target/classes server.StandInServer 0 stubs/data >"$LOG" 2>&1 &
SERVER_PID=$!
trap 'kill "$SERVER_PID" 2>/dev/null || true' EXIT INT TERM

PORT=""
for _ in $(seq 1 100); do
    PORT="$(sed -n 's/^PORT \([0-9][0-9]*\)$/\1/p' "$LOG" | head -n 1)"
    [ -n "$PORT" ] && break
    kill -0 "$SERVER_PID" 2>/dev/null || break
    sleep 0.1
done
if [ -z "$PORT" ]; then
    echo "The stand-in server did not start; see $LOG" >&2
    exit 1
fi
echo "Stand-in server on port $PORT (log: $LOG)"

# target/classes first, so the stand-ins in stubs/ shadow MicroEmulator's own classes
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" \
    -cp "target/classes:$EMULATOR" org.microemu.app.Main "$@" com.alveren.midp.Alveren
