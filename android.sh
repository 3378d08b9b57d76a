#!/usr/bin/env bash
# Build step that Maven runs before compile (see pom.xml): puts the classes of the support library's
# AARs (copied to target/android-libraries) where javac and the tests see them, makes R and the
# compiled resources (target/resources.ap_) with Debian's aapt, and makes the keystore of the SMTP
# stand-in (stubs/smtpstandin), which the tests also trust.
# Usage: bash android.sh <the library packages that get an R class, ':'-separated>
set -eu
cd "$(dirname "$0")"
mkdir -p target/classes target/test-classes target/generated-sources/r
res=()
for lib in target/android-libraries/*; do
	# Robolectric's test monitor is for the tests alone.
	case $lib in */androidx.test.*) classes=target/test-classes ;; *) classes=target/classes ;; esac
	case $lib in
	*.aar)
		dir=target/aar/$(basename "$lib" .aar)
		rm -rf "$dir" && mkdir -p "$dir"
		unzip -qo "$lib" -d "$dir"
		if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$classes"; fi
		if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
		;;
	*.jar) unzip -qo "$lib" -d "$classes" ;;
	esac
done
aapt package -f -m --auto-add-overlay --extra-packages "$1" -J target/generated-sources/r \
	-M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
if [ ! -f target/smtp-standin.p12 ]; then
	keytool -genkeypair -alias smtp-standin -keyalg RSA -keysize 2048 -validity 3650 \
		-dname CN=localhost -ext SAN=dns:localhost,ip:127.0.0.1 -storetype PKCS12 \
		-keystore target/smtp-standin.p12 -storepass standin -keypass standin
fi
