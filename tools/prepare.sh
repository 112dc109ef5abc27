#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the support library's AARs onto the class path,
# makes the app's assets from stubs/, makes R and the resource apk with Debian's aapt, and
# compiles the native libraries' stand-in.
set -e
t=target
rm -rf $t/aars $t/assets
mkdir -p $t/aars $t/assets $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/native
res=(); pkgs=()
for a in $t/aars-main/*.aar; do
    d=$t/aars/$(basename $a .aar)
    unzip -qo $a -d $d
    for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $t/classes; done
    [ -d $d/res ] && res+=(-S $d/res)
    [ -s $d/R.txt ] && pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
for a in $t/aars-test/*; do unzip -qo $a classes.jar -d $t/aars/test && unzip -qo $t/aars/test/classes.jar -d $t/test-classes; done

# The ROM stand-in, split in numbered parts as copySplitRootfs joins them, and the busybox stand-in.
jar --create --no-manifest --file $t/rootfs.zip -C stubs/rom ot01
split -n 2 -d -a 1 $t/rootfs.zip $t/assets/rootfs.zip.
cp stubs/assets/mbx.zip $t/assets/mbx.zip
cp stubs/assets/mbx.zip $t/assets/mbx.zip.64

aapt package -f -m --auto-add-overlay --extra-packages $(IFS=:; echo "${pkgs[*]}") \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A $t/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/app-res.apk
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.tellavex.redfingeros\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/app-res.apk" > $t/test-classes/com/android/tools/test_config.properties

jdk=$(dirname $(dirname $(readlink -f $(which javac))))
for lib in native-lib native-activity; do
    gcc -shared -fPIC -I$jdk/include -I$jdk/include/linux -o $t/native/lib$lib.so stubs/native/native-lib.c
done
