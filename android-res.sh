#!/bin/sh
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin has
# copied every .aar dependency (all scopes) to target/aars/.
set -e
T=$PWD/target
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
RES="" PKGS="com.tellato.android.cm_libs:com.tellato.apprater"
for aar in "$T"/aars/*.aar; do
  d=${aar%.aar}
  unzip -qo "$aar" -d "$d"
  # aar code goes to target/classes: on the compile and the test classpath
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  if [ -d "$d/res" ]; then
    # Debian's aapt (v1) does not know aapt2's <id name="x"/> shorthand
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's#<id name=#<item type="id" name=#g' {} +
    RES="$RES -S $d/res"
  fi
  PKGS="$PKGS:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
done
# R.java for the app, its library packages and every aar package, plus the resource apk Robolectric reads
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  $([ -d src/main/assets ] && echo "-A src/main/assets") \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$PKGS" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
# The app keeps its own hand-written Manifest class (permission names); drop aapt's copy
rm -f "$T/generated-sources/r/com/jalbeza/lw/brokenglass/Manifest.java"
echo "android_resource_apk=$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
