#!/usr/bin/env python3
"""Turn a hand-given R.java (fixed ids) into res/values/public.xml so that aapt
assigns exactly those ids, for the names that the res dirs define (aapt refuses
a public id for an undefined resource).
usage: r_to_public_xml.py R.java out/public.xml res-dir..."""
import os, re, sys
src = open(sys.argv[1]).read()
defined = set()
for res in sys.argv[3:]:
    for d in os.listdir(res) if os.path.isdir(res) else []:
        typ = d.split('-')[0]
        for f in os.listdir(os.path.join(res, d)):
            if typ != 'values':
                defined.add((typ, f.split('.')[0]))
            elif f.endswith('.xml'):
                x = open(os.path.join(res, d, f), encoding='utf-8').read()
                for m in re.finditer(r'<(string|color|dimen|style|bool|integer|plurals|string-array|array|item)\b[^>]*\bname="([^"]+)"[^>]*>', x):
                    t = {'string-array': 'array', 'item': None}.get(m.group(1), m.group(1))
                    t = t or re.search(r'type="(\w+)"', m.group(0)).group(1)
                    defined.add((t, m.group(2).replace('.', '_')))
out = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
parts = re.split(r'static\s+final\s+class\s+(\w+)', src)
for typ, body in zip(parts[1::2], parts[2::2]):
    if typ == 'styleable':
        continue
    for f in re.finditer(r'int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+)\s*;', body):
        name = f.group(1)
        if (typ, name) not in defined:
            continue
        # R field names have '.' replaced by '_' (styles); the real name is unknown
        # here, so style entries with dots must be listed by hand.
        out.append(f'    <public type="{typ}" name="{name}" id="{f.group(2)}" />')
out.append('</resources>')
open(sys.argv[2], 'w').write('\n'.join(out) + '\n')
print(f"{len(out)-3} public ids written to {sys.argv[2]}")
