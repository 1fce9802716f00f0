#!/usr/bin/env bash
# Starts the backend stand-in on 127.0.0.1 port ${PORT:-80}, and HTTPS on port ${TLS_PORT:-443}, in the
# background (log: target/backend.log). Its certificate for api.example is made anew in
# target/backend-tls.p12 (password changeit), which the tests' JVM trusts.
# Given a command after it (start.sh mvn test), runs that command with the stand-in up, stops the
# stand-in after, and exits with the command's status.
set -eu
cd "$(dirname "$0")/../.."
mkdir -p target
gson="$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar"
[ -f "$gson" ] || mvn -q -B dependency:get -Dartifact=com.google.code.gson:gson:2.10.1
port="${PORT:-80}"
rm -f target/backend-tls.p12
keytool -genkeypair -keystore target/backend-tls.p12 -storetype PKCS12 -storepass changeit -alias backend \
  -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.example -ext SAN=dns:api.example 2>/dev/null
java -cp "$gson" stubs/backend/Backend.java "$port" stubs/backend/data "${TLS_PORT:-443}" target/backend-tls.p12 \
  > target/backend.log 2>&1 &
echo $! > target/backend.pid
up=
for _ in $(seq 1 100); do
  (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && { echo "backend stand-in on port $port"; up=1; break; }
  sleep 0.3
done
[ -n "$up" ] || { echo "backend stand-in did not start:"; cat target/backend.log; exit 1; }
[ $# -gt 0 ] || exit 0
trap 'bash stubs/backend/stop.sh' EXIT
"$@"
