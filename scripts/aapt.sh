# Unpacks the AARs that Maven copied to target/aar, puts their classes beside the app's, and runs
# Debian's aapt to make R for com.dradevex.cims and each library package, packing src/main/assets
# with the chart library that Maven unpacked to target/assets; then writes the
# Robolectric test config. Usage: bash scripts/aapt.sh [OUT] (OUT defaults to target; another OUT
# only makes R, for scripts/check.sh).
set -e
t=target; out=${1:-target}
mkdir -p $t/classes $t/libclasses $t/assets $out/generated-sources/r
S=""; P=""
for a in $t/aar/*.aar; do
  d=${a%.aar}
  if [ ! -d $d ]; then
    mkdir -p $d; (cd $d && unzip -qo ../$(basename $a))
    [ -d $d/res/values ] && sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' $d/res/values/*.xml
  fi
  if [ "$out" = target ] && [ -f $d/classes.jar ]; then
    for c in $t/classes $t/libclasses; do (here=$PWD; cd $c && unzip -qo $here/$d/classes.jar -x 'META-INF/*'); done
  fi
  if [ -d $d/res ]; then S="$S -S $d/res"; pk=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); P="$P:$pk"; fi
done
A=""; [ -d src/main/assets ] && cp -r src/main/assets/. $t/assets/ && A="-A $t/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S $A --extra-packages ${P#:} \
  -I /usr/share/android-framework-res/framework-res.apk -J $out/generated-sources/r -F $out/resources.ap_
[ "$out" = target ] || exit 0
mkdir -p $t/test-classes/com/android/tools
for a in $t/aar-test/*.aar; do unzip -p $a classes.jar > $t/aar-test/x.jar; (here=$PWD; cd $t/test-classes && unzip -qo $here/$t/aar-test/x.jar -x 'META-INF/*'); done
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.dradevex.cims
P
