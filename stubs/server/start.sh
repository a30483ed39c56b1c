#!/usr/bin/env bash
# Starts the stand-in for the operator's server (StandInServer and the classes beside it) on 127.0.0.1:443 with its
# state from stubs/server/data/. A server this script started before is kept while stubs/server is unchanged, and
# restarted after a change; another one that answers is used as it is. "stop" ends it.
set -euo pipefail
cd "$(dirname "$0")/../.."
DIR=target/stub-server
KS=$DIR/keystore.p12
PW=standin
PIDFILE=$DIR/server.pid
mkdir -p "$DIR"
exec 9>"$DIR/start.lock"; flock 9   # one run of this script at a time

if [ -f "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null; then
  [ "${1:-}" != stop ] && [ -z "$(find stubs/server -newer "$PIDFILE" -type f)" ] && exit 0
  kill "$(cat "$PIDFILE")"; echo "stand-in server stopped"
  while kill -0 "$(cat "$PIDFILE")" 2>/dev/null; do sleep 0.2; done
fi
rm -f "$PIDFILE"
[ "${1:-}" = stop ] && exit 0

answers() { curl -s -o /dev/null --max-time 2 --cacert "$DIR/cert.pem" --resolve localhost:443:127.0.0.1 https://localhost/ 2>/dev/null; }

if [ ! -f "$KS" ]; then
  SAN=$(grep -v '^#' stubs/server/hosts | awk 'NF==2 && $2!="localhost" {printf "dns:%s,", $2}')
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
    -keystore "$KS" -storepass "$PW" -keypass "$PW" -dname "CN=stand-in server" \
    -ext "SAN=${SAN}dns:localhost,ip:127.0.0.1" >/dev/null
  rm -f "$DIR/cert.pem"
fi
[ -f "$DIR/cert.pem" ] || keytool -exportcert -rfc -alias standin -keystore "$KS" -storepass "$PW" -file "$DIR/cert.pem" >/dev/null

answers && exit 0

GSON=$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar
[ -f "$GSON" ] || mvn -q dependency:get -Dartifact=com.google.code.gson:gson:2.10.1
rm -rf "$DIR/classes"
javac -nowarn -encoding UTF-8 -cp "$GSON" -d "$DIR/classes" stubs/server/*.java
nohup java -cp "$DIR/classes:$GSON" StandInServer "$KS" "$PW" stubs/server/data >>"$DIR/server.log" 2>&1 9>&- &
echo $! >"$PIDFILE"

for _ in $(seq 60); do
  answers && { echo "stand-in server running (pid $(cat "$PIDFILE"), log $DIR/server.log)"; exit 0; }
  kill -0 "$(cat "$PIDFILE")" 2>/dev/null || break
  sleep 0.5
done
echo "ERROR: stand-in server did not answer on 127.0.0.1:443; see $DIR/server.log" >&2
tail -n 20 "$DIR/server.log" >&2 || true
exit 1
