#!/usr/bin/env python3
"""Run by Maven in generate-sources (see pom.xml).
1. Copies src/main/java into BUILD/main-src, leaving out the checked-in processor output that kapt
   writes again (Hilt/Dagger/Room) and the files listed in build-support/excluded-sources.txt
   (or, with --include, keeping only the given paths under com/raldenor).
2. Builds the resources with aapt2: the locked AARs' res/, then src/main/res, linked into
   BUILD/android/resources.ap_ keeping the ids of the checked-in R.java files; writes each AAR's
   R class into BUILD/generated-sources/android-r and Robolectric's test_config.properties."""
import argparse, fnmatch, glob, hashlib, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
M2 = os.environ.get("M2_REPO", os.path.expanduser("~/.m2/repository"))
JAVA = os.path.join(ROOT, "src/main/java")
PKG = "com.raldenor"
GENERATED = ["*_Factory.java", "*Module_*Factory.java", "*_MembersInjector.java", "*_HiltModules*.java",
             "*_HiltModule.java", "*_HiltComponents.java", "*_GeneratedInjector.java", "*_AssistedFactory.java",
             "*_AssistedFactory_Impl.java", "*_ComponentTreeDeps.java", "Hilt_*.java", "*_Impl.kt", "*_Impl.java"]
FRAMEWORK_JAR = "org/robolectric/android-all/13-robolectric-9030017/android-all-13-robolectric-9030017.jar"


def run(cmd, **kw):
    r = subprocess.run(cmd, capture_output=True, text=True, **kw)
    if r.returncode:
        sys.exit(f"failed ({r.returncode}): {' '.join(cmd[:4])} ...\n{r.stdout}\n{r.stderr}")
    return r


def copy_sources(build, include):
    dst = os.path.join(build, "main-src")
    shutil.rmtree(dst, ignore_errors=True)
    base = os.path.join(JAVA, "com/raldenor")
    skip = [l.split("#")[0].strip().strip("/") for l in open(os.path.join(ROOT, "build-support/excluded-sources.txt"))]
    skip = [s for s in skip if s]
    keep = None
    if include:
        keep = [p.strip().strip("/") for p in include.split(",") if p.strip()]
        skip = [s for s in skip if s.endswith((".kt", ".java"))]
    n = 0
    for d, _, files in os.walk(JAVA):
        for f in files:
            src = os.path.join(d, f)
            rel = os.path.relpath(src, JAVA)
            if "hilt_aggregated_deps" in rel or any(fnmatch.fnmatch(f, g) for g in GENERATED):
                continue
            sub = os.path.relpath(src, base)
            in_pkg = not sub.startswith("..")
            hit = lambda ps: any(sub == p or sub.startswith(p + "/") for p in ps)
            if in_pkg and os.path.dirname(sub) and (keep is not None and not hit(keep) or hit(skip)):
                if not f == "R.java" and not f == "BuildConfig.java":
                    continue
            os.makedirs(os.path.join(dst, os.path.dirname(rel)), exist_ok=True)
            shutil.copy2(src, os.path.join(dst, rel))
            n += 1
    print(f"android_build: {n} source files in {dst}")


def r_java_ids():
    """(package, type, field) -> id from the checked-in R.java files."""
    out = {}
    for f in glob.glob(os.path.join(JAVA, "**/R.java"), recursive=True):
        txt = open(f).read()
        pkg = re.search(r"^package ([\w.]+);", txt, re.M).group(1)
        typ = None
        for line in txt.splitlines():
            m = re.search(r"class (\w+) \{", line)
            if m and "final class R" not in line:
                typ = m.group(1)
            m = re.search(r"int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);", line)
            if m and typ:
                out[(pkg, typ, m.group(1))] = int(m.group(2), 0)
    return out


def framework(build):
    apk = os.path.join(build, "android/framework-33.apk")
    if not os.path.exists(apk):
        with zipfile.ZipFile(os.path.join(M2, FRAMEWORK_JAR)) as src, zipfile.ZipFile(apk, "w") as out:
            for n in ("resources.arsc", "AndroidManifest.xml"):
                out.writestr(n, src.read(n), zipfile.ZIP_STORED)
    return apk


def lib_aars():
    out = []
    for line in open(os.path.join(ROOT, "build-support/android-deps.lock")):
        w = line.split()
        if len(w) == 3 and w[1] == "aar":
            g, a, v = w[0].split(":")
            out.append(os.path.join(M2, g.replace(".", "/"), a, v, f"{a}-{v}.aar"))
    return out


def resources(build, test_scope):
    work = os.path.join(build, "android")
    libs = os.path.join(work, "libs")
    os.makedirs(libs, exist_ok=True)
    fw = framework(build)
    zips, activities, rpkgs = [], [], []
    for aar in lib_aars():
        key = os.path.basename(aar)[:-4]
        with zipfile.ZipFile(aar) as z:
            names = z.namelist()
            man = z.read("AndroidManifest.xml").decode()
            pkg = re.search(r'package="([^"]+)"', man).group(1)
            rtxt = z.read("R.txt").decode() if "R.txt" in names else ""
            activities += re.findall(r"<activity\b[^>]*/>|<activity\b[^>]*[^/]>.*?</activity>", man, re.S)
            if rtxt.strip():
                rpkgs.append((pkg, rtxt))
            res = [n for n in names if n.startswith("res/") and not n.endswith("/")]
            if not res:
                continue
            out = os.path.join(libs, key + ".zip")
            if not os.path.exists(out):
                tmp = os.path.join(libs, key)
                shutil.rmtree(tmp, ignore_errors=True)
                for n in res:
                    z.extract(n, tmp)
                run(["aapt2", "compile", "--dir", os.path.join(tmp, "res"), "-o", out + ".tmp"])
                os.replace(out + ".tmp", out)
                shutil.rmtree(tmp)
            zips.append(out)
    app = os.path.join(work, "app.zip")
    if os.path.isdir(os.path.join(ROOT, "src/main/res")):
        run(["aapt2", "compile", "--dir", os.path.join(ROOT, "src/main/res"), "-o", app])
        zips.append(app)
    mf = os.path.join(ROOT, "src/main/AndroidManifest.xml")
    manifest = open(mf).read() if os.path.exists(mf) else (
        f'<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="{PKG}">'
        '<uses-sdk android:minSdkVersion="26" android:targetSdkVersion="34"/><application>\n</application></manifest>')
    extra = "\n".join(a for a in activities if a not in manifest)
    merged = os.path.join(work, "AndroidManifest.xml")
    with open(merged, "w") as f:
        f.write(manifest.replace("</application>", extra + "\n    </application>", 1))
    ap = os.path.join(work, "resources.ap_")
    base = ["aapt2", "link", "-I", fw, "--manifest", merged, "--auto-add-overlay", "--no-version-vectors"]
    for z in zips:
        base += ["-R", z]
    ids = r_java_ids()
    emitted = os.path.join(work, "emitted-ids.txt")
    run(base + ["-o", ap, "--emit-ids", emitted])
    real = {}
    for line in open(emitted):
        m = re.match(r"[\w.]+:(\w+)/(\S+) = (0x\w+)", line)
        if m:
            real[(m.group(1), m.group(2).replace(".", "_"))] = m.group(2)
    stable, taken = [], {}
    for (pkg, typ, field), i in sorted(ids.items(), key=lambda x: x[1]):
        name = real.get((typ, field))
        if name is None or i in taken and taken[i] != (typ, name):
            if name is not None:
                print(f"android_build: warning: {pkg}.R.{typ}.{field} reuses 0x{i:08x}", file=sys.stderr)
            continue
        taken[i] = (typ, name)
    ids_file = os.path.join(work, "stable-ids.txt")
    with open(ids_file, "w") as f:
        f.writelines(f"{PKG}:{t}/{n} = 0x{i:08x}\n" for i, (t, n) in sorted(taken.items()))
    symbols = os.path.join(work, "R.txt")
    run(base + ["-o", ap, "--stable-ids", ids_file, "--output-text-symbols", symbols])
    final = {}
    for line in open(symbols):
        w = line.split(None, 3)
        final[(w[1], w[2])] = line
    for (pkg, typ, field), i in ids.items():
        line = final.get((typ, field))
        if line and int(line.split()[3], 0) != i:
            sys.exit(f"android_build: {pkg}.R.{typ}.{field} is 0x{i:08x} in R.java but 0x{int(line.split()[3], 0):08x} in the table")
    gen = os.path.join(build, "generated-sources/android-r")
    shutil.rmtree(gen, ignore_errors=True)
    done = set()
    for pkg, rtxt in rpkgs:
        if pkg in done or pkg == PKG:
            continue
        done.add(pkg)
        types = {}
        for line in rtxt.splitlines():
            w = line.split(None, 3)
            if len(w) >= 3 and (w[1], w[2]) in final:
                types.setdefault(w[1], []).append(final[(w[1], w[2])].strip())
        body = []
        for t, lines in sorted(types.items()):
            body.append(f"  public static final class {t} {{")
            for l in lines:
                k, _, n, v = l.split(None, 3)
                v = v.replace("{", "{ ").strip()
                body.append(f"    public static final {k} {n} = {'new int[]' if k == 'int[]' else ''}{v};")
            body.append("  }")
        d = os.path.join(gen, pkg.replace(".", "/"))
        os.makedirs(d, exist_ok=True)
        with open(os.path.join(d, "R.java"), "w") as f:
            f.write(f"package {pkg};\n\npublic final class R {{\n" + "\n".join(body) + "\n}\n")
    cfg = os.path.join(build, "test-config/com/android/tools")
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, "test_config.properties"), "w") as f:
        f.write(f"android_merged_manifest={merged}\nandroid_resource_apk={ap}\nandroid_custom_package={PKG}\n")
    print(f"android_build: resources linked ({len(zips)} res sets, {len(taken)} stable ids)")


def main():
    p = argparse.ArgumentParser()
    p.add_argument("--build-dir", required=True)
    p.add_argument("--include", default="")
    a = p.parse_args()
    inc = a.include if a.include and not a.include.startswith("${") else ""
    copy_sources(a.build_dir, inc)
    resources(a.build_dir, False)


if __name__ == "__main__":
    main()
