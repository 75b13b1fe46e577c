#!/bin/sh
# Unpacks the androidx aars into target/classes and packages all resources with Debian's aapt
# into target/resources.ap_ (read by Robolectric), generating the libraries' R classes.
set -e
cd target
rm -rf aars gen && mkdir -p aars gen classes
res= pkgs=
for aar in aar/*.aar; do
    dir=aars/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d classes
    [ ! -s "$dir/R.txt" ] || pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
    if [ -d "$dir/res" ]; then
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' -e '/android:lStar/d' {} +
        res="$res -S $dir/res"
    fi
done
aapt package -f -m -M ../src/main/AndroidManifest.xml -S ../src/main/res $res --auto-add-overlay \
    -I /usr/share/android-framework-res/framework-res.apk -F resources.ap_ -J gen --extra-packages "${pkgs#:}"
rm gen/dmg/file/opener/extractor/converter/R.java
