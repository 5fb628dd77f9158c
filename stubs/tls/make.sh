#!/bin/bash
# Stand-in for the apps' real certificates: remakes the key material of the stand-in servers (stubs/server).
# A CA made here signs one server certificate for every app host name in stubs/hosts and the client
# certificates of the apps' MQTT keystores.
#   stubs/tls/truststore.jks  the CA (JKS, password stubpass), trusted through javax.net.ssl.trustStore
#   stubs/tls/server.jks      the servers' key and chain plus the CA (JKS, password stubpass), for HTTPS and MQTT
#   src/main/res/raw/client.bks, dw_client.bks  the apps' MQTT client keys (BKS, password KEYSTORE_PASSWORD)
# Needs keytool and bcprov-jdk18on in the local Maven repository (a Robolectric dependency) for BKS.
set -e
cd "$(dirname "$0")"
RAW=../../src/main/res/raw
BC=$(ls ~/.m2/repository/org/bouncycastle/bcprov-jdk18on/*/bcprov-jdk18on-*.jar | tail -1)
T=$(mktemp -d); trap 'rm -rf "$T"' EXIT
P=stubpass; K=KEYSTORE_PASSWORD; V=3650
SAN=$(awk '$1=="127.0.0.1" {for (i=2;i<=NF;i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' ../hosts)

keytool -genkeypair -keystore $T/ca.jks -storepass $P -alias ca -keyalg RSA -keysize 2048 -validity $V \
    -dname "CN=Stub CA" -ext bc:c
keytool -exportcert -keystore $T/ca.jks -storepass $P -alias ca -rfc -file $T/ca.pem

sign() { # sign ALIAS STORE PASS DNAME [EXT...]: a key in STORE (PKCS12), its certificate signed by the CA
    local a=$1 s=$2 pw=$3 dn=$4; shift 4
    keytool -genkeypair -keystore $s -storetype PKCS12 -storepass $pw -alias $a -keyalg RSA -keysize 2048 -dname "$dn"
    keytool -certreq -keystore $s -storepass $pw -alias $a -file $T/$a.csr
    keytool -gencert -keystore $T/ca.jks -storepass $P -alias ca -infile $T/$a.csr -outfile $T/$a.pem -rfc -validity $V "$@"
    keytool -importcert -noprompt -keystore $s -storepass $pw -alias ca -file $T/ca.pem
    keytool -importcert -keystore $s -storepass $pw -alias $a -file $T/$a.pem
}

rm -f truststore.jks server.jks $RAW/client.bks $RAW/dw_client.bks
keytool -importcert -noprompt -keystore truststore.jks -storetype JKS -storepass $P -alias ca -file $T/ca.pem

sign server $T/server.p12 $P "CN=stub server" -ext "san=$SAN" -ext eku=serverAuth
keytool -importkeystore -srckeystore $T/server.p12 -srcstorepass $P -destkeystore server.jks -deststoretype JKS \
    -deststorepass $P -destkeypass $P
keytool -importcert -noprompt -keystore server.jks -storepass $P -alias ca -file $T/ca.pem

for c in client dw_client; do
    sign $c $T/$c.p12 $K "CN=$c" -ext eku=clientAuth
    keytool -importkeystore -srckeystore $T/$c.p12 -srcstorepass $K -srcalias $c -destkeystore $RAW/$c.bks \
        -deststoretype BKS -deststorepass $K -destkeypass $K \
        -providerclass org.bouncycastle.jce.provider.BouncyCastleProvider -providerpath "$BC"
done
