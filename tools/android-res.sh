#!/usr/bin/env bash
# Run by Maven at generate-sources. Args: <basedir> <build dir>
# Unpacks the AARs that Maven copied to target/aar/{main,test} and puts their classes on the class
# path (target/classes, target/test-classes), runs aapt over the app's and the AARs' res/ to make
# R.java and resources.ap_, and writes Robolectric's test_config.properties, the tests' hosts file and
# the stub server's TLS key.
set -euo pipefail
shopt -s nullglob
BASE=$1; TARGET=$2
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
GEN=$TARGET/generated-sources/aapt
CONFIG=$TARGET/generated-test-resources/aapt/com/android/tools
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
STAMP=$TARGET/aapt.stamp

command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || { echo "apt-get install -y aapt android-framework-res" >&2; exit 1; }

# with jdk.net.hosts.file set, names resolve only from that file; getLocalHost needs the hostname
{ cat "$BASE/stubs/hosts"; echo "127.0.0.1 $(hostname)"; } > "$TARGET/test-hosts"
# the stub server's TLS key and certificate, which the tests' JVM also takes as its trust store
[ -f "$TARGET/stub-tls.p12" ] || keytool -genkeypair -keystore "$TARGET/stub-tls.p12" -storepass stubserver \
  -alias stub -keyalg RSA -validity 3650 -dname CN=channels.example -ext SAN=dns:channels.example,dns:programs.example

if [ -f "$STAMP" ] && [ -z "$(find "$MANIFEST" "$APP_RES" "$TARGET/aar" "$0" -newer "$STAMP" -print -quit)" ]; then
  echo "[android-res] up to date"; exit 0
fi

RES=(-S "$APP_RES"); EXTRA=()
for scope in main test; do
  dest=$TARGET/classes; [ $scope = test ] && dest=$TARGET/test-classes
  mkdir -p "$dest"
  for a in "$TARGET/aar/$scope"/*.aar; do
    d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$dest"; done
    [ $scope = test ] && continue
    [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && RES+=(-S "$d/res")
    [ -s "$d/R.txt" ] && EXTRA+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  done
done

rm -rf "$GEN"; mkdir -p "$GEN" "$CONFIG"
aapt package -f -m --auto-add-overlay -M "$MANIFEST" "${RES[@]}" -I "$FRAMEWORK" \
  --extra-packages "$(printf '%s\n' "${EXTRA[@]}" | sort -u | paste -sd: -)" -J "$GEN" -F "$TARGET/resources.ap_"

cat > "$CONFIG/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_merged_resources=$APP_RES
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$TARGET/resources.ap_
android_custom_package=ru.selreren.livetv_beta1
PROPS
touch "$STAMP"
