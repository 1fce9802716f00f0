#!/usr/bin/env bash
# Stops the backend stand-in started by start.sh.
cd "$(dirname "$0")/../.."
[ -f target/backend.pid ] && kill "$(cat target/backend.pid)" 2>/dev/null; rm -f target/backend.pid
