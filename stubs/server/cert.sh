#!/bin/bash
# Makes the stand-in server's self-signed TLS key (PKCS12, password changeit) for every name in stubs/hosts.
# Usage: bash stubs/server/cert.sh <out.p12>   (does nothing when the file exists)
set -e
out="${1:-target/stub-tls.p12}"
[ -f "$out" ] && exit 0
hosts="$(dirname "$0")/../hosts"
san=$(grep -v '^#' "$hosts" | awk 'NF>1 {for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}')
mkdir -p "$(dirname "$out")"
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
  -keystore "$out" -storepass changeit -keypass changeit -dname "CN=stub server" -ext "SAN=$san"
