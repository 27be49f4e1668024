#!/usr/bin/env bash
# Starts the rhyme service stand-in (stubs/server.js) on 127.0.0.1 port 80, runs the command it is
# given, stops the stand-in again and exits with the command's status.
set -u
here=$(cd "$(dirname "$0")" && pwd)
node "$here/server.js" &
pid=$!
trap 'kill $pid 2>/dev/null' EXIT
for i in $(seq 100); do
	(echo > /dev/tcp/127.0.0.1/80) 2>/dev/null && break
	sleep 0.1
done
"$@"
