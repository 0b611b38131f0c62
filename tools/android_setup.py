#!/usr/bin/env python3
"""Downloads every module of build-support/android-deps.lock in one mvn call and, for each AAR,
writes its classes.jar (with libs/*.jar merged in) as ~/.m2/.../A-V.jar, so that the plain jar
dependencies of build-support/android-deps/pom.xml resolve. Also fetches android-all 13, whose
resources table the resource build links against. Idempotent."""
import os, subprocess, sys, tempfile, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
M2 = os.environ.get("M2_REPO", os.path.expanduser("~/.m2/repository"))
FRAMEWORK = "org.robolectric:android-all:13-robolectric-9030017"


def path(g, a, v, ext):
    return os.path.join(M2, g.replace(".", "/"), a, v, f"{a}-{v}.{ext}")


def main():
    mods = []
    for line in open(os.path.join(ROOT, "build-support/android-deps.lock")):
        if line.startswith("#") or not line.strip():
            continue
        c, kind, _ = line.split()
        if kind != "none":
            mods.append((*c.split(":"), kind))
    fg, fa, fv = FRAMEWORK.split(":")
    need = [m for m in mods if not os.path.exists(path(m[0], m[1], m[2], m[3]))]
    if not os.path.exists(path(fg, fa, fv, "jar")):
        need.append((fg, fa, fv, "jar"))
    if need:
        deps = "".join(
            f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>{k}</type>"
            f"<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
            for g, a, v, k in need)
        with tempfile.TemporaryDirectory() as d:
            with open(os.path.join(d, "pom.xml"), "w") as f:
                f.write(f"<project xmlns='http://maven.apache.org/POM/4.0.0'><modelVersion>4.0.0</modelVersion>"
                        f"<groupId>local</groupId><artifactId>setup</artifactId><version>1</version>"
                        f"<packaging>pom</packaging><dependencies>{deps}</dependencies></project>")
            cmd = ["mvn", "-B", "-ntp", "-f", os.path.join(d, "pom.xml"),
                   "org.apache.maven.plugins:maven-dependency-plugin:3.8.1:resolve"]
            if M2 != os.path.expanduser("~/.m2/repository"):
                cmd.append(f"-Dmaven.repo.local={M2}")
            subprocess.run(cmd, check=True, stdout=subprocess.DEVNULL)
    for g, a, v, k in mods:
        if k != "aar":
            continue
        jar = path(g, a, v, "jar")
        if os.path.exists(jar):
            continue
        seen = set()
        with zipfile.ZipFile(path(g, a, v, "aar")) as aar, zipfile.ZipFile(jar + ".tmp", "w", zipfile.ZIP_DEFLATED) as out:
            inner = [n for n in aar.namelist() if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar"))]
            for n in inner:
                with tempfile.TemporaryFile() as t:
                    t.write(aar.read(n))
                    t.seek(0)
                    with zipfile.ZipFile(t) as z:
                        for e in z.infolist():
                            if e.filename not in seen and not e.is_dir():
                                seen.add(e.filename)
                                out.writestr(e.filename, z.read(e))
        os.replace(jar + ".tmp", jar)
    print(f"android deps ready: {len(mods)} modules")


if __name__ == "__main__":
    main()
