#!/bin/sh
# Stand-in cloud service (stubs/cloud): makes its self-signed certificate for localhost.
# target/cloud/cloud.p12       key and certificate for CloudStub (CN=localhost, SAN localhost, 127.0.0.1)
# target/cloud/truststore.p12  that certificate alone, for the app's -Djavax.net.ssl.trustStore
# target/cloud/cloud.crt       the certificate in PEM (curl --cacert)
# The stores use the password "cloudstub". Existing files are kept.
set -e
cd "$(dirname "$0")/../.."
OUT=target/cloud
PASS=cloudstub
mkdir -p "$OUT"
if [ ! -f "$OUT/cloud.p12" ]; then
    keytool -genkeypair -alias cloud -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=localhost" -ext "SAN=dns:localhost,ip:127.0.0.1" \
        -storetype PKCS12 -keystore "$OUT/cloud.p12" -storepass "$PASS" -keypass "$PASS"
    rm -f "$OUT/truststore.p12"
fi
if [ ! -f "$OUT/truststore.p12" ]; then
    keytool -exportcert -rfc -alias cloud -keystore "$OUT/cloud.p12" -storetype PKCS12 -storepass "$PASS" \
        -file "$OUT/cloud.crt"
    keytool -importcert -noprompt -alias cloud -file "$OUT/cloud.crt" \
        -storetype PKCS12 -keystore "$OUT/truststore.p12" -storepass "$PASS"
fi
