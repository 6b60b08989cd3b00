#!/bin/bash
# Run by Maven (generate-sources): unpacks the AARs that it resolved into target/aar, fetches
# react-native-gesture-handler's Android sources from npm and links the app's and libraries'
# resources with aapt into target/resources.apk and the R classes (target/r).
set -e
cd target
res= pkgs=
for aar in aar/*.aar; do
  dir=x/$(basename "$aar" .aar)
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d classes -x 'META-INF/*'; done
  [ -d "$dir/res" ] || continue
  # aapt 1 expects <item type="id"> where newer AARs write <id>.
  find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
  res="$res -S $dir/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
done
[ -d package ] || { npm pack -s react-native-gesture-handler@1.10.3; tar xzf react-native-gesture-handler-1.10.3.tgz; }
rm -rf r && mkdir -p r test-classes/com/android/tools
aapt package -f -m -J r -M ../src/main/AndroidManifest.xml -S ../src/main/res $res --auto-add-overlay \
  --extra-packages "${pkgs#:}" -I /usr/share/android-framework-res/framework-res.apk -F resources.apk
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.calvibex.rtc.app\n' \
  "$PWD/../src/main/AndroidManifest.xml" "$PWD/resources.apk" > test-classes/com/android/tools/test_config.properties
