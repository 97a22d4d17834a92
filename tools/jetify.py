#!/usr/bin/env python3
"""Points the class files of a library built on the old Android support libraries (not served by
Maven Central) at their AndroidX successors, which the app already has: every support class name
in each class file's constant pool is rewritten. Usage: jetify.py DIR (rewrites DIR/**/*.class in place)."""
import pathlib, struct, sys

MAP = [
    ("android/support/v4/content/res/", "androidx/core/content/res/"),
    ("android/support/v4/content/", "androidx/core/content/"),
    ("android/support/v4/graphics/drawable/", "androidx/core/graphics/drawable/"),
    ("android/support/v4/util/", "androidx/collection/"),
    ("android/support/v7/widget/AppCompat", "androidx/appcompat/widget/AppCompat"),
    ("android/support/v7/widget/", "androidx/recyclerview/widget/"),
    ("android/support/annotation/", "androidx/annotation/"),
]
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}


def rewrite(data):
    out, i = bytearray(data[:10]), 10
    count = struct.unpack(">H", data[8:10])[0]
    n = 1
    while n < count:
        tag = data[i]
        if tag == 1:
            length = struct.unpack(">H", data[i + 1:i + 3])[0]
            text = data[i + 3:i + 3 + length]
            for old, new in MAP:
                text = text.replace(old.encode(), new.encode())
            out += bytes([1]) + struct.pack(">H", len(text)) + text
            i += 3 + length
        else:
            out += data[i:i + 1 + SIZES[tag]]
            i += 1 + SIZES[tag]
        n += 2 if tag in (5, 6) else 1
    return bytes(out + data[i:])


for path in pathlib.Path(sys.argv[1]).rglob("*.class"):
    data = path.read_bytes()
    if b"android/support/" in data:
        path.write_bytes(rewrite(data))
