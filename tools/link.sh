#!/usr/bin/env bash
# Unpacks the AAR libraries into target/classes, links all resources with Debian's aapt, and makes
# the stand-in web API server's certificate and the hosts file that points its name at this machine.
set -euo pipefail
T=target; rm -rf $T/aarx $T/res $T/generated-sources/r; mkdir -p $T/aarx $T/res $T/classes $T/generated-sources/r
S=(); P=()
for f in $T/aar/*.aar; do
  n=$(basename "$f" .aar); d=$T/aarx/$n; mkdir -p $d; unzip -qo "$f" -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes -x 'META-INF/*' >/dev/null 2>&1
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then
    cp -r $d/res $T/res/$n
    find $T/res/$n -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    S+=(-S $T/res/$n); P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  --extra-packages "$(IFS=:; echo "${P[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=jp.co.bridetra.NANICOLENS\n' "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
echo "127.0.0.1 api-server.example" > $T/hosts
[ -f $T/api-server.p12 ] || keytool -genkeypair -alias api -keyalg RSA -dname CN=api-server.example \
  -ext SAN=dns:api-server.example -validity 3650 -storetype PKCS12 -keystore $T/api-server.p12 \
  -storepass stand-in -keypass stand-in >/dev/null 2>&1
