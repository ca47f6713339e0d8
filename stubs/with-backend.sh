#!/usr/bin/env bash
# Runs a command with the backend stand-in (stubs/backend/server.js) up: installs its npm packages
# if missing, starts it on ${STUB_ADDR:-127.0.0.1}:443, waits until it accepts connections, runs the
# command, stops the stand-in by its PID and exits with the command's status.
# With STUB_ADDR=127.0.0.N (N != 1) it writes a hosts file mapping every backend host name to that
# address under /tmp; STUB_HOSTS holds the path of the hosts file to use in every case, e.g.:
#   STUB_ADDR=127.0.0.2 bash stubs/with-backend.sh sh -c 'mvn -o -q -Dbuild.dir=target-me -Dstub.hosts=$STUB_HOSTS test'
# The stand-in's log goes to ${STUB_LOG:-/tmp/stub-backend-<addr>.log}.
set -u
HERE="$(cd "$(dirname "$0")" && pwd)"
STUB_ADDR="${STUB_ADDR:-127.0.0.1}"
LOG="${STUB_LOG:-/tmp/stub-backend-$STUB_ADDR.log}"

if [ ! -d "$HERE/backend/node_modules" ]; then
  (cd "$HERE/backend" && npm ci --no-audit --no-fund >&2) || exit 1
fi
if (exec 3<>"/dev/tcp/$STUB_ADDR/443") 2>/dev/null; then
  echo "with-backend.sh: something already listens on $STUB_ADDR:443" >&2
  exit 1
fi

if [ "$STUB_ADDR" = 127.0.0.1 ]; then
  STUB_HOSTS="$HERE/hosts"
else
  STUB_HOSTS="$(mktemp /tmp/stub-hosts.XXXXXX)"
  sed "/\.example/s/^127\.0\.0\.1 /$STUB_ADDR /" "$HERE/hosts" > "$STUB_HOSTS"
fi
export STUB_ADDR STUB_HOSTS

node "$HERE/backend/server.js" > "$LOG" 2>&1 &
PID=$!
cleanup() {
  kill "$PID" 2>/dev/null && wait "$PID" 2>/dev/null
  [ "$STUB_HOSTS" != "$HERE/hosts" ] && rm -f "$STUB_HOSTS"
}
trap cleanup EXIT

for _ in $(seq 1 100); do
  if ! kill -0 "$PID" 2>/dev/null; then
    echo "with-backend.sh: the stand-in did not start, see $LOG" >&2
    exit 1
  fi
  (exec 3<>"/dev/tcp/$STUB_ADDR/443") 2>/dev/null && break
  sleep 0.2
done

"$@"
STATUS=$?
exit $STATUS
