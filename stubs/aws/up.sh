#!/usr/bin/env bash
# Starts the AWS stand-in (server.js) in the background: installs its npm packages when missing,
# makes a TLS certificate for 127.0.0.1 and the Java trust store for it (target/aws-stub), and waits
# until it listens (nothing to do when it runs already). `up.sh stop` stops it.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
dir=$here/../../target/aws-stub
port=18443
mkdir -p "$dir"
if [ "${1:-}" = stop ]; then
    [ -f "$dir/server.pid" ] && kill "$(cat "$dir/server.pid")" 2>/dev/null || true
    rm -f "$dir/server.pid"
    exit 0
fi
if [ -f "$dir/server.pid" ] && kill -0 "$(cat "$dir/server.pid")" 2>/dev/null; then
    exit 0 # already running
fi
[ -d "$here/node_modules" ] || (cd "$here" && npm ci --no-audit --no-fund)
if [ -z "$(find "$dir/truststore.jks" -mtime -20 2>/dev/null)" ]; then # none yet, or near its expiry
    rm -f "$dir/truststore.jks"
    openssl req -x509 -newkey rsa:2048 -nodes -days 30 -subj /CN=127.0.0.1 \
        -addext subjectAltName=IP:127.0.0.1 -keyout "$dir/key.pem" -out "$dir/cert.pem" 2>/dev/null
    keytool -importcert -noprompt -alias aws-stub -file "$dir/cert.pem" \
        -keystore "$dir/truststore.jks" -storepass changeit >/dev/null 2>&1
fi
node "$here/server.js" $port "$dir" > "$dir/server.log" 2>&1 &
echo $! > "$dir/server.pid"
for _ in $(seq 50); do
    grep -q listening "$dir/server.log" && exit 0
    kill -0 "$(cat "$dir/server.pid")" 2>/dev/null || break
    sleep 0.2
done
cat "$dir/server.log" >&2
exit 1
