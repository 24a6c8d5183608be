#!/bin/bash
# Does for Maven what the Android build would: unpacks the AARs listed in target/aars.txt onto the
# class paths, links the app's and the AARs' resources with Debian's aapt into R.java and the
# resource apk that Robolectric loads, and makes the web stand-in's TLS key and trust store.
# Usage: build/prepare.sh <key store password>
set -e
T=target
rm -rf $T/aar $T/gen
mkdir -p $T/aar $T/gen $T/classes $T/test-classes/com/android/tools $T/web
RES=""
PACKAGES=""
for AAR in $(tr ':' ' ' < $T/aars.txt); do
	D=$T/aar/$(basename "$AAR" .aar)
	unzip -qo "$AAR" -d "$D"
	OUT=$T/classes
	case "$AAR" in */androidx/test/*) OUT=$T/test-classes ;; esac
	for JAR in "$D"/classes.jar "$D"/libs/*.jar; do
		[ -f "$JAR" ] && unzip -qo "$JAR" -d $OUT
	done
	rm -rf $OUT/META-INF $OUT/module-info.class
	PACKAGES="$PACKAGES $(grep -o 'package="[^"]*"' "$D/AndroidManifest.xml" | cut -d'"' -f2)"
	if [ -d "$D/res" ]; then
		# Three forms that aapt v1 rejects in library resources.
		find "$D/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
			-e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
		find "$D/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
		RES="$RES -S $D/res"
	fi
done
aapt package -f --auto-add-overlay -m -M src/main/AndroidManifest.xml -S src/main/res $RES -A src/main/assets \
	-I /usr/share/android-framework-res/framework-res.apk -J $T/gen -F $T/app.ap_
# Each library's R is an empty subclass of the app's R: its static fields resolve through the superclass.
APP_R=$T/gen/com/app/javagames/R.java
sed -i 's/public static final class/public static class/' $APP_R
CLASSES=$(grep -o 'public static class [a-z_]*' $APP_R | cut -d' ' -f4)
for P in $(echo $PACKAGES | tr ' ' '\n' | sort -u); do
	[ "$P" = com.app.javagames ] && continue
	mkdir -p $T/gen/${P//.//}
	{
		echo "package $P;"
		echo "public final class R {"
		for C in $CLASSES; do echo "public static class $C extends com.app.javagames.R.$C {}"; done
		echo "}"
	} > $T/gen/${P//.//}/R.java
done
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=com.app.javagames
PROPS
if [ ! -f $T/web/trust.p12 ]; then
	keytool -genkeypair -alias proxy -keyalg RSA -keysize 2048 -dname CN=www.google.com \
		-ext SAN=dns:www.google.com,dns:translate.googleapis.com,dns:firebasestorage.googleapis.com \
		-validity 3650 -keystore $T/web/key.p12 -storetype PKCS12 -storepass "$1" -keypass "$1" 2>/dev/null
	keytool -exportcert -alias proxy -keystore $T/web/key.p12 -storepass "$1" -file $T/web/proxy.cer
	keytool -importcert -noprompt -alias proxy -file $T/web/proxy.cer -keystore $T/web/trust.p12 \
		-storetype PKCS12 -storepass "$1"
fi
