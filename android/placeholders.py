#!/usr/bin/env python3
"""Writes the app's placeholder images (res/drawable-nodpi): one solid shape each, no drawing.
A button's picture carries a word, set by ImageMagick's convert in DejaVu Sans Bold.
Run once by hand when an image is added; the PNGs are committed."""
import struct, zlib, os, subprocess

def png(path, w, h, rgba_at):
    raw = b''.join(b'\x00' + b''.join(bytes(rgba_at(x, y)) for x in range(w)) for y in range(h))
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0)) \
        + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b'')
    open(path, 'wb').write(data)

def hexrgb(c):
    return tuple(int(c[i:i + 2], 16) for i in (0, 2, 4)) + (255,)

def circle(c, size=48):
    col, r = hexrgb(c), size / 2
    return size, size, lambda x, y: col if (x + .5 - r) ** 2 + (y + .5 - r) ** 2 <= r * r else (0, 0, 0, 0)

def worded(path, c, w, h, word, ink, size):
    subprocess.run(['convert', '-size', '%dx%d' % (w, h), 'xc:#' + c, '-font',
                    '/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf', '-pointsize', str(size),
                    '-fill', '#' + ink, '-gravity', 'center', '-annotate', '+0+0', word, '-strip',
                    'PNG32:' + path], check=True)

def rect(c, w, h):
    col = hexrgb(c)
    return w, h, lambda x, y: col

out = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'res', 'drawable-nodpi')
os.makedirs(out, exist_ok=True)
images = {
    # waiters' pictures: a coloured disc each
    'kep1': circle('E57373', 96), 'kep2': circle('64B5F6', 96), 'kep3': circle('81C784', 96),
    'kep4': circle('FFB74D', 96), 'kep5': circle('BA68C8', 96), 'kep6': circle('4DB6AC', 96),
    # floor map background
    'asztalhatter': rect('EFE6D2', 72, 61),
    # round icons (text on them stays readable): grey = other, light red = chosen
    'karika': circle('D6D6D6'), 'karikapiros': circle('FFB3B3'),
    # guest icons: square, grey = other, light red = chosen
    'ic_man_user': rect('C8C8C8', 40, 40), 'ic_man_userpiros': rect('FFB3B3', 40, 40),
}
for name, (w, h, f) in images.items():
    png(os.path.join(out, name + '.png'), w, h, f)

# buttons, 3 px a dp: orientation switches (grey = off, green = allowed), the order screen's
# table QR (grey = no code, green = code attached), the product grid's way back (red)
buttons = {
    'ic_smartphone': ('9E9E9E', 96, 120, 'Álló', '000000', 34),
    'ic_smartphonea': ('43A047', 96, 120, 'Álló', '000000', 34),
    'ic_smartphone2': ('9E9E9E', 126, 84, 'Fekvő', '000000', 30),
    'ic_smartphone2a': ('43A047', 126, 84, 'Fekvő', '000000', 30),
    'qr': ('9E9E9E', 96, 96, 'QR', '000000', 42),
    'qr_aktiv': ('43A047', 96, 96, 'QR', '000000', 42),
    'visszajel': ('A93A35', 180, 72, 'Vissza', 'FFFFFF', 36),
}
for name, args in buttons.items():
    worded(os.path.join(out, name + '.png'), *args)
