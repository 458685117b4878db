#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path and
# links the app's and the libraries' resources in one run of Debian's aapt, with an R class for
# the app and for every library package.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target; A=$T/aar; GEN=$T/generated-sources/r
rm -rf $A $GEN; mkdir -p $A $GEN $T/classes $T/test-classes/com/android/tools
res=(); pkgs=()
for f in $T/aars/*.aar; do
  d=$A/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*' 2>/dev/null
  done
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# aapt v1 rejects a few library resources; their unpacked copies are rewritten before linking.
sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' $A/*/res/values/values.xml
sed -i -E 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' $A/constraintlayout-*/res/values/values.xml
mkdir -p $T/extra-res/values
echo '<resources>' > $T/extra-res/values/ids.xml
grep -oh '@id/material_[a-z_]*' $A/material-*/res/layout*/*.xml | sort -u |
  sed 's#@id/\(.*\)#<item type="id" name="\1"/>#' >> $T/extra-res/values/ids.xml
echo '</resources>' >> $T/extra-res/values/ids.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -S $T/extra-res -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $GEN -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.Brirofen.recipes
PROPS
