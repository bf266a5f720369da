#!/bin/bash
# Maven hands this every AAR: it unpacks their classes, writes their R classes from R.txt (0x0 ids
# made unique from 0x7e000000 up) and builds the app's R and resources with aapt.
set -eo pipefail
out=target/classes gen=target/gen
rm -rf $gen && mkdir -p $out $gen
for aar in "$@"; do
  d=target/aar/$(basename "$aar" .aar)
  rm -rf $d && mkdir -p $d && unzip -qo "$aar" -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $out
  if [ -s $d/R.txt ]; then echo "@ $(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"; cat $d/R.txt; fi
done | awk -v gen=$gen '
$1 == "@" { pkg = $2; next }
{
  v = $4
  if ($1 == "int[]") { v = $0; sub(/^[^{]*/, "", v); v = "new int[]" v }
  else if ($2 != "styleable" && v == "0x0") v = sprintf("0x%x", 2113929216 + n++)
  body[pkg, $2] = body[pkg, $2] "public static " $1 " " $3 " = " v ";\n"
}
END {
  for (k in body) { split(k, p, SUBSEP); cls[p[1]] = cls[p[1]] "public static final class " p[2] " {\n" body[k] "}\n" }
  for (pkg in cls) {
    dir = gen "/" pkg; gsub(/\./, "/", dir); system("mkdir -p " dir)
    printf "package %s;\npublic final class R {\n%s}\n", pkg, cls[pkg] > (dir "/R.java"); close(dir "/R.java")
  }
}'
aapt package -f -m -J $gen -M src/main/AndroidManifest.xml -S src/main/res \
  -I /usr/share/android-framework-res/framework-res.apk -F target/app.ap_
javac -nowarn -d $out $(find $gen -name '*.java')
