#!/usr/bin/env bash
# Starts the app as a person uses it: builds the MIDlet suite if needed, starts the content-server
# stand-in on a free local port, and opens MicroEmulator's window on the suite with all HTTP going
# through the stand-in as its proxy. Closing the window stops the stand-in. Needs a display
# (an X server, or: xvfb-run ./run.sh).
set -e
cd "$(dirname "$0")"
suite=target/immcclient.jar
emulator=$HOME/.m2/repository/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar
if [ ! -f "$suite" ] || [ ! -f "$emulator" ] || [ -n "$(find src pom.xml -newer "$suite" -print -quit)" ]; then
  mvn -B -q -DskipTests package
fi

log=$(mktemp)
java stubs/ContentServer.java 0 > "$log" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null; rm -f "$log"' EXIT
for _ in $(seq 100); do
  port=$(sed -n 's/^listening on //p' "$log")
  [ -n "$port" ] && break
  sleep 0.1
done
[ -n "$port" ] || { cat "$log"; echo "the stand-in did not start" >&2; exit 1; }
echo "content-server stand-in on 127.0.0.1:$port (requests: $log)"

java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" -cp "$emulator" org.microemu.app.Main \
  --appclasspath "$suite" com.renteria.portal.immcclient.GambleMIDlet9
