#!/bin/sh
# android-res.sh APP_PACKAGE
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied the
# AARs to target/aar/main (compile scope) and target/aar/test (test/runtime scope). It
#  1. unzips every AAR; its classes.jar and libs/*.jar go into target/classes
#     (test-scope AARs such as androidx.test:monitor: target/test-classes),
#  2. runs Debian's aapt: R.java for the app package and for every AAR package that has
#     resources, and the compiled resources target/resources.ap_,
#  3. writes com/android/tools/test_config.properties, which Robolectric reads.
set -eu
APP_PACKAGE=$1
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
T=target

add_classes() { # $1 unpacked AAR, $2 class directory
  for j in "$1"/classes.jar "$1"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
  done
}

mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/tmp
for a in $T/aar/main/*.aar $T/aar/test/*.aar; do
  if [ -f "$a" ]; then rm -rf "${a%.aar}"; unzip -qo "$a" -d "${a%.aar}"; fi
done

res="" pkgs=""
for d in $T/aar/main/*/; do
  add_classes "$d" $T/classes
  if [ -n "$(ls -A "${d}res" 2>/dev/null)" ]; then
    res="$res -S ${d}res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -n1)"
  fi
done
for d in $T/aar/test/*/; do add_classes "$d" $T/test-classes; done

assets=""
if [ -d src/main/assets ]; then assets="-A src/main/assets"; fi

# The first -S wins; --auto-add-overlay admits resources that only the libraries define.
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res $res $assets \
  -I $FRAMEWORK_RES -J $T/generated-sources/r -F $T/resources.ap_ \
  ${pkgs:+--extra-packages ${pkgs#:}}

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS
