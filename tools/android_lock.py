#!/usr/bin/env python3
"""Resolves build-support/android-deps.txt the way Gradle would (highest version wins, POM
dependencyManagement raises modules already in the graph) and writes
build-support/android-deps.lock and build-support/android-deps/pom.xml.
Run by a developer when the list changes; it needs the registry (through mvn)."""
import os, re, subprocess, sys, tempfile
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
M2 = os.environ.get("M2_REPO", os.path.expanduser("~/.m2/repository"))
NS = "{http://maven.apache.org/POM/4.0.0}"


def vkey(v):
    return [(0, int(p)) if p.isdigit() else (-1, p) for p in re.split(r"[.\-]", v)]


def pom_path(g, a, v):
    return os.path.join(M2, g.replace(".", "/"), a, v, f"{a}-{v}.pom")


def fetch(coords):
    """Downloads the POMs of coords (G:A:V list); returns the set that could not be had."""
    missing = set()
    todo = [c for c in coords if not os.path.exists(pom_path(*c.split(":")))]
    while todo:
        deps = "".join(
            f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
            f"<type>pom</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>"
            f"</exclusion></exclusions></dependency>" for g, a, v in (c.split(":") for c in todo))
        with tempfile.TemporaryDirectory() as d:
            with open(os.path.join(d, "pom.xml"), "w") as f:
                f.write(f"<project xmlns='http://maven.apache.org/POM/4.0.0'><modelVersion>4.0.0</modelVersion>"
                        f"<groupId>local</groupId><artifactId>fetch</artifactId><version>1</version>"
                        f"<packaging>pom</packaging><dependencies>{deps}</dependencies></project>")
            r = subprocess.run(["mvn", "-B", "-q", "-f", os.path.join(d, "pom.xml"),
                                "org.apache.maven.plugins:maven-dependency-plugin:3.8.1:resolve"],
                               capture_output=True, text=True)
        bad = {c for c in todo if not os.path.exists(pom_path(*c.split(":")))}
        if r.returncode == 0 or not bad:
            return missing
        named = {c for c in bad if c.replace(":", ":", 1) in r.stdout + r.stderr
                 or ":".join([c.split(":")[0], c.split(":")[1], "pom", c.split(":")[2]]) in r.stdout + r.stderr}
        drop = named or bad
        missing |= drop
        todo = [c for c in todo if c not in drop and not os.path.exists(pom_path(*c.split(":")))]
    return missing


def text(el, tag):
    x = el.find(NS + tag)
    return x.text.strip() if x is not None and x.text else None


def read_pom(g, a, v, props=None):
    root = ET.parse(pom_path(g, a, v)).getroot()
    p = dict(props or {})
    parent = root.find(NS + "parent")
    if parent is not None:
        pg, pa, pv = text(parent, "groupId"), text(parent, "artifactId"), text(parent, "version")
        if not os.path.exists(pom_path(pg, pa, pv)):
            fetch([f"{pg}:{pa}:{pv}"])
        if os.path.exists(pom_path(pg, pa, pv)):
            p.update(read_pom(pg, pa, pv)["props"])
    pr = root.find(NS + "properties")
    if pr is not None:
        for e in pr:
            p[e.tag.replace(NS, "")] = (e.text or "").strip()
    p.update({"project.version": v, "project.groupId": g, "version": v, "pom.version": v})

    def sub(s):
        for _ in range(5):
            s = re.sub(r"\$\{([^}]+)\}", lambda m: p.get(m.group(1), m.group(0)), s)
        return s

    def deps(parent_el):
        out = []
        if parent_el is None:
            return out
        for d in parent_el.findall(NS + "dependency"):
            scope = text(d, "scope") or "compile"
            if scope not in ("compile", "runtime") or text(d, "optional") == "true":
                continue
            ver = sub(text(d, "version") or "")
            m = re.search(r"[\d][\w.\-]*", ver)
            if not m:
                continue
            out.append((sub(text(d, "groupId")), sub(text(d, "artifactId")), m.group(0), scope))
        return out

    dm = root.find(NS + "dependencyManagement")
    return {"packaging": text(root, "packaging") or "jar", "props": p,
            "deps": deps(root.find(NS + "dependencies")),
            "constraints": deps(dm.find(NS + "dependencies")) if dm is not None else []}


def main():
    top, excludes, pins = [], set(), {}
    for line in open(os.path.join(ROOT, "build-support/android-deps.txt")):
        w = line.split()
        if not w or w[0].startswith("#"):
            continue
        if w[0] == "exclude":
            excludes.add(w[1])
        elif w[0] == "pin":
            g, a, v = w[1].split(":")
            pins[f"{g}:{a}"] = v
        else:
            top.append((w[0], w[1]))
    chosen, scope, notes, dropped = {}, {}, [], set()
    for s, c in top:
        g, a, v = c.split(":")
        chosen[f"{g}:{a}"] = pins.get(f"{g}:{a}", v)
        scope[f"{g}:{a}"] = s if scope.get(f"{g}:{a}") != "compile" else "compile"
    while True:
        missing = fetch([f"{k}:{v}" for k, v in chosen.items()])
        for m in missing:
            ga = m.rsplit(":", 1)[0]
            notes.append(f"not served: {m}")
            dropped.add(m)
        changed = False
        want = {}
        cons = {}
        edges = {}
        for ga, v in list(chosen.items()):
            if f"{ga}:{v}" in dropped:
                continue
            info = read_pom(*ga.split(":"), v)
            edges[ga] = info
            for g2, a2, v2, _ in info["deps"]:
                k = f"{g2}:{a2}"
                if k in excludes:
                    continue
                v2 = pins.get(k, v2)
                if k not in want or vkey(v2) > vkey(want[k]):
                    want[k] = v2
            for g2, a2, v2, _ in info["constraints"]:
                k = f"{g2}:{a2}"
                if k not in cons or vkey(v2) > vkey(cons[k]):
                    cons[k] = v2
        for k, v2 in want.items():
            if k not in chosen or (vkey(v2) > vkey(chosen[k]) and k not in pins):
                if f"{k}:{v2}" in dropped:
                    continue
                chosen[k] = v2
                changed = True
        for k, v2 in cons.items():
            if k in chosen and k not in pins and vkey(v2) > vkey(chosen[k]) and f"{k}:{v2}" not in dropped:
                if fetch([f"{k}:{v2}"]):
                    notes.append(f"constraint not served, kept {k}:{chosen[k]}: {v2}")
                    dropped.add(f"{k}:{v2}")
                    continue
                chosen[k] = v2
                changed = True
        # a top-level version dropped as unserved falls back to nothing: report it
        if not changed:
            break
    # scopes: compile wins if reachable from a compile root
    def reach(roots):
        seen, stack = set(), list(roots)
        while stack:
            k = stack.pop()
            if k in seen or k not in edges:
                continue
            seen.add(k)
            stack += [f"{g}:{a}" for g, a, _, _ in edges[k]["deps"] if f"{g}:{a}" not in excludes]
        return seen
    comp = reach([c.rsplit(":", 1)[0] for s, c in top if s == "compile"])
    lines, deps = [], []
    for k in sorted(chosen):
        v = chosen[k]
        if f"{k}:{v}" in dropped or k not in edges:
            continue
        pk = edges[k]["packaging"]
        kind = "aar" if pk == "aar" else ("none" if pk == "pom" else "jar")
        sc = "compile" if k in comp else "test"
        lines.append(f"{k}:{v} {kind} {sc}")
        if kind != "none":
            g, a = k.split(":")
            deps.append(f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
                        + ("<scope>test</scope>" if sc == "test" else "")
                        + "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>")
    with open(os.path.join(ROOT, "build-support/android-deps.lock"), "w") as f:
        f.write("# generated by tools/android_lock.py: G:A:V kind scope\n" + "\n".join(lines) + "\n")
    os.makedirs(os.path.join(ROOT, "build-support/android-deps"), exist_ok=True)
    with open(os.path.join(ROOT, "build-support/android-deps/pom.xml"), "w") as f:
        f.write("<?xml version='1.0' encoding='UTF-8'?>\n<!-- generated by tools/android_lock.py -->\n"
                "<project xmlns='http://maven.apache.org/POM/4.0.0'>\n  <modelVersion>4.0.0</modelVersion>\n"
                "  <groupId>local.build</groupId><artifactId>android-deps</artifactId><version>1</version>\n"
                "  <packaging>pom</packaging>\n  <dependencies>\n" + "\n".join(deps) + "\n  </dependencies>\n</project>\n")
    for n in notes:
        print("note:", n)
    print(len(lines), "modules locked")


if __name__ == "__main__":
    main()
