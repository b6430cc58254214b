#!/bin/sh
# Links src/main/res with the resources of the Android libraries in target/aar (Debian's aapt),
# writes the R class of the app and of every library package, unpacks the libraries' classes into
# target/classes and tells Robolectric where the linked resources are. Maven runs it before compiling.
set -e
t=$PWD/target
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=""
packages=""
for lib in "$t"/aar/*; do
    d="$t/libs/$(basename "$lib")"
    if [ ! -d "$d" ]; then
        mkdir -p "$d"
        case "$lib" in
            *.jar) (cd "$t/classes" && jar xf "$lib") ;;
            *.aar)
                (cd "$d" && jar xf "$lib")
                [ ! -f "$d/classes.jar" ] || (cd "$t/classes" && jar xf "$d/classes.jar")
                if [ -d "$d/res" ]; then
                    # What this aapt cannot read: API 31 folders, <id/> tags, framework attrs given a
                    # format again, percent dimens, and ids that a layout names before defining them.
                    rm -rf "$d"/res/*-v31
                    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
                        -e 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' \
                        -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' \
                        -e 's|<dimen name="\([^"]*\)">\([-0-9.]*%\)</dimen>|<item type="dimen" format="fraction" name="\1">\2</item>|g' {} +
                    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's|="@id/|="@+id/|g' {} +
                fi
                ;;
        esac
    fi
    [ ! -d "$d/res" ] || res="$res -S $d/res"
    [ ! -f "$d/AndroidManifest.xml" ] ||
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.ap_" \
    --extra-packages "${packages#:}"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.example.srtoil
EOF
