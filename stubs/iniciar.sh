#!/usr/bin/env bash
# STARTS THE WHOLE CONNECTOR HERE, with its stand-ins. Builds once, lays out a fresh install folder
# from galnoza/conectorAHMSA-CFDI under a home of its own (target/casa, or $CASA_CONECTOR),
# loads the schema and the sample data into the SQL Server stand-in, starts the PAC stand-in and
# GreenMail (SMTP and POP3) on loopback, at the ports that conf.properties names, and runs
# mx.com.galnoza.mexico.Main in the foreground. What it started stops when Main ends (Ctrl-C).
set -euo pipefail
raiz=$(cd "$(dirname "$0")/.." && pwd)
casa=${CASA_CONECTOR:-$raiz/target/casa}
instalacion=$casa/telnomex/conectorAHMSA-CFDI
cd "$raiz"

mvn -B -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=runtime
mvn -B -q -N dependency:copy -Dartifact=com.icegreen:greenmail-standalone:1.6.15 -DoutputDirectory=target
stubs="$raiz/stubs/target/stubs-1.0.jar:$(cat stubs/target/classpath.txt)"
conector="$raiz/galnoza/target/galnoza-1.0.jar:$(cat galnoza/target/classpath.txt)"

rm -rf "$casa"
mkdir -p "$instalacion"
cp -r galnoza/conectorAHMSA-CFDI/. "$instalacion"
mkdir -p "$instalacion/qrcode/php" "$instalacion/bd"
cp stubs/php/php.exe "$instalacion/qrcode/php/php.exe"
propiedad() { sed -n "s/^$1=//p" "$instalacion/conf.properties"; }
for clave in ahmsa.carpeta.queue nasa.carpeta.queue carpeta.procesadas ahmsa.repositorio nasa.repositorio; do
    (cd "$instalacion" && mkdir -p "$(propiedad $clave)")
done

bd="-Dstubs.sqlserver.carpeta=$instalacion/bd"
for empresa in ahmsa:1 nasa:2; do
    constr=$(sed -n 's/.*ConStr="\([^"]*\)".*/\1/p' "$instalacion/conexion_${empresa%:*}.xml")
    dato() { printf '%s' "$constr" | tr ';' '\n' | sed -n "s/^$1=//p"; }
    java $bd -cp "$stubs" mx.com.galnoza.stubs.CargaDatos galnoza/bd/esquema.sql \
        "$(dato 'Initial Catalog')" "$(dato 'User ID')" "$(dato Password)" "${empresa#*:}"
done

puertoPAC=$(propiedad timbrado.url | sed -n 's#^[a-z]*://[^:/]*:\([0-9]*\).*#\1#p')
puertoSMTP=$(propiedad mail.smtp.port)
java -cp "$stubs" mx.com.galnoza.stubs.ServidorPAC "$puertoPAC" "$instalacion/xslt" &
pac=$!
cuenta=$(propiedad mail.smtp.user)
java -Dgreenmail.users.login=email -Dgreenmail.users="${cuenta%@*}:$(propiedad mail.smtp.contrasena)@${cuenta#*@}" \
     -Dgreenmail.smtp.hostname=127.0.0.1 -Dgreenmail.smtp.port="$puertoSMTP" \
     -Dgreenmail.pop3.hostname=127.0.0.1 -Dgreenmail.pop3.port="${PUERTO_POP3:-3110}" \
     -jar target/greenmail-standalone-1.6.15.jar > "$casa/greenmail.log" 2>&1 &
correo=$!
trap 'kill $pac $correo 2>/dev/null' EXIT
sleep 2

echo "Conector en $instalacion: deje los layouts en $(propiedad ahmsa.carpeta.queue) o $(propiedad nasa.carpeta.queue)"
cd "$instalacion"
java -Dfile.encoding=ISO-8859-1 -Duser.home="$casa" $bd -cp "$stubs:$conector" mx.com.galnoza.mexico.Main
