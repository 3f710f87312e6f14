#!/bin/sh
# Crea la PKI de pruebas con openssl: una CA, los usuarios, la TSA y la autoridad de
# validacion, sus .p12 (PIN 1234) y el index.txt que sirve el respondedor OCSP.
set -e
cd "$(dirname "$0")"
rm -f index.txt* serial* *.pem *.key *.cer *.p12 *.csr
cat > ca.cnf <<'FIN'
[ca]
default_ca = ca_pruebas
[ca_pruebas]
database = index.txt
new_certs_dir = .
serial = serial
default_md = sha256
policy = cualquiera
unique_subject = no
[cualquiera]
commonName = supplied
emailAddress = optional
organizationName = optional
countryName = optional
[usuario]
keyUsage = digitalSignature, keyEncipherment, dataEncipherment
[sincifrado]
keyUsage = digitalSignature, keyEncipherment
[tsa]
keyUsage = digitalSignature
extendedKeyUsage = critical, timeStamping
FIN
touch index.txt
echo 01 > serial
openssl req -x509 -newkey rsa:2048 -nodes -keyout ca.key -out ca.pem -days 7300 \
  -subj "/C=ES/O=IDEAS/CN=CA de pruebas"
openssl req -x509 -newkey rsa:2048 -nodes -keyout otra.key -out otra.pem -days 7300 \
  -subj "/C=ES/O=IDEAS/CN=Otra CA"
openssl x509 -in otra.pem -outform DER -out otra.cer

# nombre, extension, fechas
emitir() {
  openssl req -newkey rsa:2048 -nodes -keyout $1.key -out $1.csr \
    -subj "/C=ES/O=IDEAS/CN=$1/emailAddress=$1@ideas.test"
  openssl ca -batch -config ca.cnf -cert ca.pem -keyfile ca.key -extensions $2 $3 \
    -in $1.csr -out $1.pem -notext
  openssl x509 -in $1.pem -outform DER -out $1.cer
  openssl pkcs12 -export -in $1.pem -inkey $1.key -certfile ca.pem -name $1 \
    -out $1.p12 -passout pass:1234
}
emitir usuario1 usuario "-days 7300"
emitir usuario2 usuario "-days 7300"
emitir sincifrado sincifrado "-days 7300"
emitir caducado usuario "-startdate 20200101000000Z -enddate 20210101000000Z"
emitir revocado usuario "-days 7300"
emitir tsa tsa "-days 7300"
emitir autoridad usuario "-days 7300"
openssl ca -config ca.cnf -cert ca.pem -keyfile ca.key -revoke revocado.pem
rm -f ca.cnf *.csr *.old otra.key otra.pem index.txt.attr serial [0-9A-F][0-9A-F].pem \
  usuario*.key sincifrado.key caducado.key revocado.key tsa.key autoridad.key \
  usuario*.pem sincifrado.pem caducado.pem revocado.pem tsa.pem autoridad.pem
