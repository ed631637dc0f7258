#!/usr/bin/env bash
# Starts the app: the API server stand-in (stubs/apiserver, sample data copied to a temporary
# folder) on 127.0.0.1, then MainApplication and MainActivity in Robolectric, the Android host,
# with the server setting pointed at it. Prints what the app does.
set -euo pipefail
cd "$(dirname "$0")"
PORT=${PORT:-8765}
data=$(mktemp -d)
cp -r stubs/apiserver/data/. "$data"
java stubs/apiserver/ApiServer.java "$PORT" "$data" &
server=$!
trap 'kill $server' EXIT
./test.sh -q -Dstyle.color=never -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false "-DserverUrl=http://127.0.0.1:$PORT/" 2>&1 \
  | sed 's/\x1b\[[0-9;]*m//g' | grep -v '^\[\|^$\|^Invalid ID'
