#!/bin/sh
# Certificates for the local MQTT broker that stands for AWS IoT (see mosquitto.conf): a CA, the
# broker's certificate for localhost/127.0.0.1, a client key and certificate, and the app's
# keystore.p12 (PKCS12: client key+certificate and the CA, password MqttManager.KEYSTORE_PASSWORD),
# to be copied into the app's files folder under the name BeaconManager.keystoreName.
# Usage: make-certs.sh [folder, default /tmp/beacons-mqtt, the tests' (LocalBroker)]; kept if made.
set -e
d=${1:-/tmp/beacons-mqtt}
[ -f "$d/keystore.p12" ] && exit 0
mkdir -p "$d" && cd "$d"
s() { openssl req -new -newkey rsa:2048 -nodes -keyout $1.key -subj "/CN=$2" -out $1.csr 2>/dev/null; }
openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -keyout ca.key -subj "/CN=beacons-test-ca" -out ca.crt 2>/dev/null
s broker localhost
printf 'subjectAltName=DNS:localhost,IP:127.0.0.1\n' > san.ext
openssl x509 -req -in broker.csr -CA ca.crt -CAkey ca.key -CAcreateserial -days 3650 -extfile san.ext -out broker.crt 2>/dev/null
s client beacons-client
openssl x509 -req -in client.csr -CA ca.crt -CAkey ca.key -CAcreateserial -days 3650 -out client.crt 2>/dev/null
chmod 644 broker.key  # mosquitto started as root reads it as user mosquitto
openssl pkcs12 -export -inkey client.key -in client.crt -name client -out keystore.p12 -passout pass:beacons-iot
keytool -importcert -noprompt -alias ca -file ca.crt -keystore keystore.p12 -storetype PKCS12 -storepass beacons-iot >/dev/null 2>&1
