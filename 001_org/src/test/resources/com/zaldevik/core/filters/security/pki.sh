#!/usr/bin/env bash
# Test PKI for the certificate filters, made in DIR: a CA (ca.pem), the server's certificate (servidor.p12),
# client certificates with the DN layout of DnPoliticas (*.p12, password "clave"), the CRL file ca.crl
# (the certificates' CRL distribution point) and the index that `openssl ocsp` answers from (ca/index.txt).
set -euo pipefail
D=$1
rm -rf "$D" && mkdir -p "$D/ca/nuevos" && cd "$D"
touch ca/index.txt && echo 1000 > ca/serial
cat > ca.cnf <<EOF
oid_section = oids
[ oids ]
apellido2 = 1.3.6.1.4.1.16533.30.1
[ ca ]
default_ca = ca_test
[ ca_test ]
dir = ./ca
database = \$dir/index.txt
new_certs_dir = \$dir/nuevos
serial = \$dir/serial
certificate = ca.pem
private_key = ca.key
default_md = sha256
default_days = 30
default_crl_days = 30
unique_subject = no
policy = libre
[ libre ]
apellido2 = optional
surname = optional
givenName = optional
serialNumber = optional
title = optional
stateOrProvinceName = optional
countryName = optional
organizationName = optional
organizationalUnitName = optional
commonName = supplied
emailAddress = optional
[ cliente ]
basicConstraints = CA:FALSE
keyUsage = digitalSignature, keyEncipherment
extendedKeyUsage = clientAuth
crlDistributionPoints = URI:file://$D/ca.crl
authorityInfoAccess = OCSP;URI:http://127.0.0.1:18888
[ servidor ]
basicConstraints = CA:FALSE
extendedKeyUsage = serverAuth
subjectAltName = IP:127.0.0.1
EOF
openssl req -x509 -newkey rsa:2048 -nodes -keyout ca.key -out ca.pem -days 30 -subj "/C=ES/O=ACA TEST/CN=CA FILTROS TEST" \
  -addext basicConstraints=critical,CA:TRUE -addext keyUsage=critical,keyCertSign,cRLSign 2>/dev/null
openssl req -new -newkey rsa:2048 -nodes -keyout cliente.key -out cliente.csr -subj "/CN=cliente" 2>/dev/null
# certificado NOMBRE SUBJECT [opciones de openssl ca]
certificado() {
  openssl ca -batch -config ca.cnf -extensions cliente -in cliente.csr -out "$1.pem" -utf8 -subj "$2" "${@:3}" 2>/dev/null
  openssl pkcs12 -export -in "$1.pem" -inkey cliente.key -out "$1.p12" -passout pass:clave
}
colegiado() { # TITLE [E]
  echo "/apellido2=LOPEZ/SN=GARCIA/GN=JUAN/serialNumber=12345678Z/title=$1/ST=MADRID/C=ES/O=ILUSTRE COLEGIO DE ABOGADOS\/ICAM\/2800/OU=28001 \/12345/CN=NOMBRE GARCIA LOPEZ JUAN - NIF 12345678Z$2"
}
E=/emailAddress=juan@example.org
certificado abogado "$(colegiado ABOGADO $E)"
certificado sinE "$(colegiado ABOGADO "")"
certificado procurador "$(colegiado PROCURADOR $E)"
certificado caducado "$(colegiado ABOGADO $E)" -startdate 20200101000000Z -enddate 20210101000000Z
certificado futuro "$(colegiado ABOGADO $E)" -startdate 20900101000000Z -enddate 20910101000000Z
certificado revocadoCRL "$(colegiado ABOGADO $E)"
openssl ca -config ca.cnf -revoke revocadoCRL.pem 2>/dev/null
openssl ca -config ca.cnf -gencrl -out ca.crl 2>/dev/null
# revoked after the CRL was issued: only the OCSP responder knows
certificado revocadoOCSP "$(colegiado ABOGADO $E)"
openssl ca -config ca.cnf -revoke revocadoOCSP.pem 2>/dev/null
openssl req -new -newkey rsa:2048 -nodes -keyout servidor.key -out servidor.csr -subj "/CN=127.0.0.1" 2>/dev/null
openssl x509 -req -in servidor.csr -CA ca.pem -CAkey ca.key -set_serial 1 -days 30 -extfile ca.cnf -extensions servidor -out servidor.pem 2>/dev/null
openssl pkcs12 -export -in servidor.pem -inkey servidor.key -out servidor.p12 -passout pass:clave
