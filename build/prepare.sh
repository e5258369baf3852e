#!/usr/bin/env bash
# Puts each AAR's classes.jar on the class path (unpacked into target/classes) and runs
# Debian's aapt: com.elnera.ttdr.R for the compiler, and the resource package Robolectric reads.
set -eu
cd "$(dirname "$0")/.."
fw=${1:-/usr/share/android-framework-res/framework-res.apk}
t=target
mkdir -p $t/classes $t/aar-jars $t/generated-sources/r $t/test-classes/com/android/tools
for aar in $t/aars/*.aar; do
  [ -e "$aar" ] || continue
  jar=$t/aar-jars/$(basename "$aar" .aar).jar
  if [ ! -f "$jar" ] || [ "$aar" -nt "$jar" ]; then
    unzip -p "$aar" classes.jar > "$jar" || true   # an umbrella AAR has no classes
    [ -s "$jar" ] && { unzip -qo "$jar" -x 'META-INF/*' -d $t/classes || [ $? = 11 ]; }
  fi
done
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res -A src/main/assets -I "$fw" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_merged_assets=$PWD/src/main/assets

android_custom_package=com.elnera.ttdr
PROPS
