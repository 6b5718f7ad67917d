#!/usr/bin/env bash
# Stand-in tooling (the card and the certificate authority's test CA): initialises a SoftHSM2 token
# "ACA TEST" (user PIN 1234, SO PIN 5678) in DIR and puts on it, with CKA_ID 01, a key pair and a
# certificate issued by a test CA (DIR/ca.pem, DIR/ca.key, made on first use and kept).
# Usage: crear-tarjeta.sh DIR [DAYS_VALID] [POLICY_OID] [SUBJECT]
# Then run programs with SOFTHSM2_CONF=DIR/softhsm2.conf.
set -euo pipefail
DIR=$(mkdir -p "${1:?usage: crear-tarjeta.sh DIR [DAYS] [POLICY_OID] [SUBJECT]}" && cd "$1" && pwd)
DAYS=${2:-20}
POLICY=${3:-1.3.6.1.4.1.16533.10.2.1}
SUBJECT=${4:-"/apellido2=LOPEZ/SN=GARCIA/GN=JUAN/serialNumber=12345678Z/title=ABOGADO/ST=MADRID/C=ES/O=ILUSTRE COLEGIO DE PRUEBA \/ ICPRUEBA \/ 2800/OU=28001 \/ 12345/CN=NOMBRE GARCIA LOPEZ JUAN - NIF 12345678Z/emailAddress=juan.garcia@example.org"}
LIB=${SOFTHSM2_LIB:-/usr/lib/softhsm/libsofthsm2.so}

rm -rf "$DIR/tokens"; mkdir -p "$DIR/tokens"
printf 'directories.tokendir = %s/tokens\nobjectstore.backend = file\n' "$DIR" > "$DIR/softhsm2.conf"
export SOFTHSM2_CONF=$DIR/softhsm2.conf
softhsm2-util --init-token --free --label "ACA TEST" --pin 1234 --so-pin 5678 > /dev/null

cd "$DIR"
if [ ! -f ca.pem ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -keyout ca.key -out ca.pem -days 3650 -sha256 \
    -subj "/C=ES/O=ACA PRUEBAS/CN=ACA TEST CA" -addext "subjectKeyIdentifier=hash" 2> /dev/null
fi
printf 'oid_section=oids\n[oids]\napellido2=1.3.6.1.4.1.16533.30.1\n[req]\ndistinguished_name=dn\n[dn]\n' > req.cnf
openssl req -new -newkey rsa:2048 -nodes -keyout user.key -out user.csr -config req.cnf -subj "$SUBJECT" 2> /dev/null
printf 'certificatePolicies=%s\nkeyUsage=critical,digitalSignature,nonRepudiation,keyEncipherment\nsubjectKeyIdentifier=hash\nauthorityKeyIdentifier=keyid\n' \
  "$POLICY" > user.ext
openssl x509 -req -in user.csr -CA ca.pem -CAkey ca.key -set_serial "0x$(openssl rand -hex 8)" \
  -days "$DAYS" -sha256 -extfile user.ext -out user.pem 2> /dev/null
openssl x509 -in user.pem -outform DER -out user.der
openssl pkcs8 -topk8 -nocrypt -in user.key -outform DER -out user.key.der
openssl pkey -in user.key -pubout -outform DER -out user.pub.der

for obj in "user.key.der privkey --usage-sign" "user.pub.der pubkey" "user.der cert"; do
  set -- $obj
  pkcs11-tool --module "$LIB" --token-label "ACA TEST" --login --pin 1234 \
    --write-object "$1" --type "$2" ${3:-} --id 01 --label usuario > /dev/null
done
openssl x509 -in user.pem -noout -serial
