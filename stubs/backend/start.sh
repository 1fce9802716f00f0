#!/usr/bin/env bash
# Starts the backend stand-in on 127.0.0.1 port ${PORT:-80} in the background (log: target/backend.log).
set -eu
cd "$(dirname "$0")/../.."
mkdir -p target
gson="$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar"
port="${PORT:-80}"
java -cp "$gson" stubs/backend/Backend.java "$port" stubs/backend/data > target/backend.log 2>&1 &
echo $! > target/backend.pid
for _ in $(seq 1 100); do
  (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && { echo "backend stand-in on port $port"; exit 0; }
  sleep 0.3
done
echo "backend stand-in did not start:"; cat target/backend.log; exit 1
