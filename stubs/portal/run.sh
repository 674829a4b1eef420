#!/usr/bin/env bash
# Runs a command with the portal stand-in (Portal.java) listening on 127.0.0.1:443, then stops it.
# The first run makes its self-signed certificate (for service.example and localhost) and the trust
# store that the tests' JVM is given in pom.xml. Usage: bash stubs/portal/run.sh COMMAND...
set -u
cd "$(dirname "$0")/../.."
dir=stubs/portal/.keys
if [ ! -f $dir/trust.p12 ]; then
  rm -rf $dir && mkdir -p $dir
  keytool -genkeypair -alias portal -keyalg RSA -keysize 2048 -validity 3650 -dname CN=service.example \
    -ext SAN=dns:service.example,dns:localhost -storetype PKCS12 -keystore $dir/server.p12 -storepass changeit -noprompt
  keytool -exportcert -alias portal -keystore $dir/server.p12 -storepass changeit -file $dir/portal.cer
  keytool -importcert -alias portal -file $dir/portal.cer -storetype PKCS12 -keystore $dir/trust.p12 -storepass changeit -noprompt
fi
java stubs/portal/Portal.java 443 $dir/server.p12 changeit stubs/portal/data &
pid=$!
for _ in $(seq 1 60); do
  (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break
  kill -0 $pid 2>/dev/null || { echo "portal stand-in did not start" >&2; exit 1; }
  sleep 1
done
"$@"
rc=$?
kill $pid
exit $rc
