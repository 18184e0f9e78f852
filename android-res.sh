#!/bin/bash
# Run by exec-maven-plugin (generate-sources) after dependency:copy-dependencies copied every
# .aar dependency (all scopes) to target/aar/.
set -euo pipefail
T=target; FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
# 1. unpack each AAR; its classes.jar (+ libs/*.jar) go into target/classes, which is on
#    javac's compile classpath and on the surefire test classpath
for f in $T/aar/*.aar; do
  d=${f%.aar}; rm -rf $d; mkdir $d
  unzip -qo $f classes.jar 'libs/*' 'res/*' R.txt AndroidManifest.xml -d $d 2>/dev/null || [ $? = 11 ]
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $T/classes; done
  # aapt v1 does not know the <id name=".."/> shorthand that newer AARs use
  find $d -path "$d/res/values*/*.xml" -exec sed -i -E 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' {} +
done
rm -f $T/classes/META-INF/MANIFEST.MF
# 2. aapt: app res first (wins), every library res dir as overlay; R.java for the app package and for
#    each library package with a non-empty R.txt, unless src/main/java already holds a hand-written R.
S=(-S src/main/res); P=()
for d in $T/aar/*/; do d=${d%/}
  [ -d $d/res ] && S+=(-S $d/res)
  [ -s $d/R.txt ] || continue
  p=$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2)
  [ -e src/main/java/${p//.//}/R.java ] || P+=($p)
done
A=src/main/assets; [ -d $A ] || { A=$T/assets; mkdir -p $A; }
aapt package -f -m --auto-add-overlay --extra-packages $(printf '%s\n' "${P[@]}" | sort -u | paste -sd:) \
  -M src/main/AndroidManifest.xml "${S[@]}" -A $A -I $FW -J $T/generated-sources/r -F $T/app.ap_
# 3. Robolectric binary-resources config (read from the test classpath)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$A
android_custom_package=$(grep -o 'package="[^"]*"' src/main/AndroidManifest.xml | head -1 | cut -d'"' -f2)
PROPS
