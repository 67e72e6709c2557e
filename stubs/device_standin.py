#!/usr/bin/env python3
"""Stand-in for the frequency generator on a serial port (the real device can't be had here).

A plain replacement that lets the program's own device code run end to end: it opens a
pseudo-terminal, answers the frame protocol as ComPortDevice and ComPortDataConverter speak it,
and keeps in memory what is written to it (complex list, program files, sessions S1-S5) so that
it reads back. It prints the port path; start the program with -Ddevice.port=<that path>.

    python3 stubs/device_standin.py [--signature SWEEPER_CT|PARTNER_CT|SWEEPER_CT_2]
                                    [--version 1.4.0] [--link /tmp/generator-port]

The link is a stable path to the current pseudo-terminal: after an erase (command 20) the device
drops off and comes back as a bootloader on a new pseudo-terminal, as the real one does.
"""
import argparse
import os
import pty
import select
import signal
import struct
import sys
import time
import tty

SIGNATURES = {"SWEEPER_CT": b"11", "PARTNER_CT": b"12", "SWEEPER_CT_2": b"15"}
APPLICATION, BOOTLOADER = 20, 10


def frame(command, payload):
    """Builds a frame as ComPortDataConverter.getByteArrayByCommand does; the payload starts at byte 20."""
    head = bytes([0, command, 0x37, 0x48]) + struct.pack("<H", 20 + len(payload)) + bytes([1, 0, 0, 0])
    head += struct.pack("<H", len(payload)) + struct.pack("<i", sum(payload))
    return head + struct.pack("<i", sum(head)) + payload


def text(value):
    return value.encode() + b"\0"


class Generator:
    def __init__(self, signature, version):
        self.signature = SIGNATURES[signature]
        self.version = version
        self.app_type = APPLICATION
        self.complex_list = None
        self.programs = {}
        self.sessions = {}
        self.files = {}
        self.current_file = ""
        self.reconnect = False

    def answer(self, command, params, data):
        if command == 1:
            return text("GENERATOR") + text("") + text("HW 1") + text("SOFT VERSION - " + self.version) + text("SN 0001")
        if command == 2:
            return text("3456")
        if command == 5:
            return self.signature + b"\0"
        if command == 9:
            return b"0,1,2,4,8"
        if command == 12:
            return self.complex_list if self.complex_list else text("EMPTY")
        if command == 13:
            self.complex_list = data
            return text("OK")
        if command == 14:
            self.complex_list, self.programs = None, {}
            return text("OK")
        if command == 15:
            self.programs[struct.unpack_from("<I", data, 17)[0]] = data
            return text("OK")
        if command == 16:
            return self.programs.get(struct.unpack_from("<I", data, 0)[0], text("NO_FILE"))
        if command == 17:
            self.programs.pop(struct.unpack_from("<I", data, 0)[0], None)
            return text("OK")
        if command == 19:
            if params[0] == 3:
                self.app_type = APPLICATION
            return text("NEXT")
        if command == 20:
            self.app_type = BOOTLOADER
            self.reconnect = True
            return text("OK")
        if command == 22:
            return bytes([self.app_type])
        if command == 26:
            return self.sessions.get(params[0], text("NO_FILE"))
        if command == 27:
            self.sessions[params[0]] = data
            return text("OK")
        if command in (28, 29):
            if command == 29 and params[0] == 1:
                self.current_file = data.split(b"\0")[0].decode()
                self.files[self.current_file] = b""
            elif command == 29:
                self.files[self.current_file] += data
            return text("OK")
        if command == 31:
            name = data.split(b"\0")[0].decode()
            if name[:1] == "S" and name[1:].isdigit():
                self.sessions.pop(int(name[1:]), None)
            else:
                self.files.pop(name, None)
            return text("OK")
        return text("NOT CMD")


def open_port(link):
    master, slave = pty.openpty()
    tty.setraw(slave)
    path = os.ttyname(slave)
    if os.path.lexists(link):
        os.remove(link)
    os.symlink(path, link)
    print("PORT " + link + " -> " + path, flush=True)
    return master, slave


def serve(generator, link):
    master, slave = open_port(link)
    buffer = b""
    while True:
        ready, _, _ = select.select([master], [], [], 0.5)
        if not ready:
            continue
        try:
            buffer += os.read(master, 65536)
        except OSError:
            time.sleep(0.05)
            continue
        while len(buffer) >= 20:
            length = struct.unpack_from("<H", buffer, 10)[0]
            if len(buffer) < 20 + length:
                break
            command, params, data = buffer[1], buffer[6:9], buffer[20:20 + length]
            buffer = buffer[20 + length:]
            os.write(master, frame(command, generator.answer(command, params, data)))
        if generator.reconnect:
            generator.reconnect = False
            time.sleep(0.5)
            os.close(master)
            os.close(slave)
            time.sleep(4)  # longer than the program's 3-second device poll, so that it sees the drop
            master, slave = open_port(link)
            buffer = b""


if __name__ == "__main__":
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--signature", default="SWEEPER_CT", choices=SIGNATURES)
    parser.add_argument("--version", default="1.4.0")
    parser.add_argument("--link", default="/tmp/generator-port")
    arguments = parser.parse_args()
    # Stopped by a signal (SIGTERM, as the tests stop it) or Ctrl-C, it removes its link.
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))
    try:
        serve(Generator(arguments.signature, arguments.version), arguments.link)
    except KeyboardInterrupt:
        sys.exit(0)
    finally:
        if os.path.lexists(arguments.link):
            os.remove(arguments.link)
