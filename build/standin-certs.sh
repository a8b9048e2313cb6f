#!/usr/bin/env bash
# Self-signed certificate for the stand-in backend, made with the JDK's keytool.
#   out: <dir>/server.p12      key pair + cert, for the stand-in HTTPS server
#        <dir>/truststore.p12  the cert alone (trustedCertEntry), for the client JVM's -Djavax.net.ssl.trustStore
#        <dir>/standin.pem     the cert in PEM (curl --cacert, openssl)
# Kept if already there, so a stand-in server that is running as its own process keeps matching the
# trust store across `mvn test` runs (rm -rf target makes a new pair).
# usage: standin-certs.sh <java.home> <dir> <storepass>
set -euo pipefail
JH=$1 DIR=$2 PASS=$3
KT="$JH/bin/keytool"
[ -x "$KT" ] || KT=keytool
if [ -f "$DIR/server.p12" ] && [ -f "$DIR/truststore.p12" ]; then exit 0; fi
rm -rf "$DIR"; mkdir -p "$DIR"
set -x
"$KT" -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=api.ridehail.example, O=stand-in" \
  -ext "SAN=dns:api.ridehail.example,dns:erpapi.ridehail.example,dns:h5.ridehail.example,dns:api.rideservice.example,dns:api.ride-service.example,dns:app.driver-service.example,dns:kefu.easemob.com,dns:localhost,ip:127.0.0.1" \
  -storetype PKCS12 -keystore "$DIR/server.p12" -storepass "$PASS"
"$KT" -exportcert -rfc -alias standin -keystore "$DIR/server.p12" -storepass "$PASS" -file "$DIR/standin.pem"
"$KT" -importcert -noprompt -alias standin -file "$DIR/standin.pem" \
  -storetype PKCS12 -keystore "$DIR/truststore.p12" -storepass "$PASS"
