#!/usr/bin/env bash
# Run by Maven (pom.xml, generate-sources): unpacks the AARs' classes into target/classes, links
# the app's and the AARs' resources with Debian's aapt (R classes and the resource package),
# builds the native-library stand-in stubs/native/game.c and writes Robolectric's test config.
# Arguments: the framework-res.apk to link against, the JDK home (for the JNI headers).
set -euo pipefail
framework=$1
jdk=$2
cd "$(dirname "$0")"
t=target
rm -rf $t/aar-x $t/generated-sources/r
mkdir -p $t/aar-x $t/classes $t/generated-sources/r $t/native $t/test-classes/com/android/tools

res=(-S src/main/res)
packages=org.cocos2dx.lib
for aar in $t/aar/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $t/classes; fi
  if [ -d "$d/res" ]; then
    # aapt1 rejects <id name=".."/> in values files
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" "${res[@]}" \
  --extra-packages "$packages" -J $t/generated-sources/r -F $t/resources.ap_

gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" -o $t/native/libgame.so stubs/native/game.c

cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=jp.co.qualavia.mahouotome
PROPS
