#!/usr/bin/env python3
"""Stand-in for the update server (the real one can't be reached from here).

A local FTP server on 127.0.0.1, port 21 (FtpUtil's fixed port; needs root), with the login of
src/main/resources/config.property. It serves a folder laid out as ConfigPropertiesService's paths
name it:

    <update_path>version                         "x.y.z status", no trailing newline
    <update_path>LifeCommander4.jar              the application jar (AppLoaderServerService)
    <firmware_update_url % company>/version      the firmware version, e.g. 141 (device 1.4.0 = 140)
    <firmware_update_url % company>/Spark_Sweeper_CT   the firmware image (FtpService)

    python3 stubs/update_server.py [--version 9.9.9] [--status 0] [--jar FILE]
                                   [--firmware-version 141] [--root /tmp/update-server]
                                   [--rate BYTES_PER_SECOND]

Status 0 offers the update, status 1 downloads it at once. Without --jar the newest target/*.jar is
served, or a small placeholder. --rate slows the downloads, so that their progress can be watched.
Uses Debian's python3-pyftpdlib; it is installed with apt-get when missing.
"""
import argparse
import glob
import os
import subprocess
import sys

HERE = os.path.dirname(os.path.abspath(__file__))
CONFIG = os.path.join(HERE, "..", "src", "main", "resources", "config.property")
COMPANY = "olvia_nova"  # CompanyType.TaltaRen.getFileName(), the config's company_type

try:
    from pyftpdlib.authorizers import DummyAuthorizer
except ImportError:  # Debian's package, run by Debian's own python3
    if not os.path.isdir("/usr/lib/python3/dist-packages/pyftpdlib"):
        subprocess.run(["apt-get", "install", "-y", "python3-pyftpdlib"], check=True)
    if sys.executable != "/usr/bin/python3":
        os.execv("/usr/bin/python3", ["/usr/bin/python3"] + sys.argv)
    raise
from pyftpdlib.handlers import FTPHandler, ThrottledDTPHandler
from pyftpdlib.servers import FTPServer


def config():
    values = {}
    with open(CONFIG, encoding="utf-8") as file:
        for line in file:
            if "=" in line and not line.startswith("#"):
                key, value = line.split("=", 1)
                values[key.strip()] = value.strip()
    return values


def write(path, data):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as file:
        file.write(data)


def prepare(root, arguments, values):
    update = os.path.join(root, values["update_path"].strip("/"))
    write(os.path.join(update, "version"), f"{arguments.version} {arguments.status}".encode())
    jars = sorted(glob.glob(os.path.join(HERE, "..", "target", "*.jar")), key=os.path.getmtime)
    jar = arguments.jar or (jars[-1] if jars else None)
    write(os.path.join(update, "LifeCommander4.jar"), open(jar, "rb").read() if jar else b"PK\x05\x06" + bytes(200000))
    firmware = os.path.join(root, (values["firmware_update_url"] % COMPANY).strip("/"))
    write(os.path.join(firmware, "version"), arguments.firmware_version.encode())
    write(os.path.join(firmware, "Spark_Sweeper_CT"), bytes(range(256)) * 40)


if __name__ == "__main__":
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--version", default="9.9.9")
    parser.add_argument("--status", default="0", choices=["0", "1"])
    parser.add_argument("--jar")
    parser.add_argument("--firmware-version", default="141")
    parser.add_argument("--root", default="/tmp/update-server")
    parser.add_argument("--rate", type=int, default=0)
    arguments = parser.parse_args()
    values = config()
    prepare(arguments.root, arguments, values)
    authorizer = DummyAuthorizer()
    authorizer.add_user(values["server_login"], values["server_password"], arguments.root, perm="elr")
    FTPHandler.authorizer = authorizer
    FTPHandler.timeout = None  # the program keeps its connection for its whole run
    if arguments.rate:
        ThrottledDTPHandler.write_limit = arguments.rate
        FTPHandler.dtp_handler = ThrottledDTPHandler
    print("FTP 127.0.0.1:21 serving " + arguments.root, flush=True)
    try:
        FTPServer(("127.0.0.1", 21), FTPHandler).serve_forever()
    except KeyboardInterrupt:
        sys.exit(0)
