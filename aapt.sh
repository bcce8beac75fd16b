#!/bin/bash
# Compiles the app's, Capacitor's ($1) and the AARs' resources with Debian's aapt into target/resources.ap_,
# generates their R classes in target/r, puts the AARs' classes on the classpath and tells Robolectric where all is.
set -e
rm -rf target/aar target/r
mkdir -p target/aar target/r target/classes target/test-classes/com/android/tools
res=() packages=com.getcapacitor.android
for aar in target/aars/*.aar; do
    dir=target/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d target/classes
    if [ -d "$dir/res" ]; then
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' -e '/android:lStar/d' {} +
        res+=(-S "$dir/res")
    fi
    packages+=:$(sed -n 's/.* package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res -S "$1/res" "${res[@]}" \
    -A src/main/assets -A "$1/assets" -I /usr/share/android-framework-res/framework-res.apk \
    -J target/r -F target/resources.ap_ --extra-packages "$packages"
# The first commit holds these two as source.
rm target/r/com/norvevia/app/R.java target/r/androidx/viewpager/R.java
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.norvevia.app\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/target/resources.ap_" > target/test-classes/com/android/tools/test_config.properties
