#!/usr/bin/python3
"""Stand-in for the mail server (these machines reach none): a local SMTP server on loopback.

config.property points the program's mail (Helpers.MailerService) at localhost:2525 with no
account. Each message received is saved as <dir>/<n>.eml and summed up on stdout (sender,
recipients, subject, attached file names). Needs Debian's python3-aiosmtpd
(apt-get install -y python3-aiosmtpd), hence /usr/bin/python3.

    /usr/bin/python3 stubs/smtp_server.py [--port 2525] [--dir /tmp/smtp-standin]
"""
import argparse
import email
import email.policy
import os
import time

from aiosmtpd.controller import Controller


class SaveHandler:
    def __init__(self, directory):
        self.directory = directory
        self.count = 0

    async def handle_DATA(self, server, session, envelope):
        self.count += 1
        path = os.path.join(self.directory, "%d.eml" % self.count)
        with open(path, "wb") as out:
            out.write(envelope.content)
        message = email.message_from_bytes(envelope.content, policy=email.policy.default)
        files = [part.get_filename() for part in message.iter_attachments()]
        print("%s: from %s to %s, subject %r, attachments %s" % (path, envelope.mail_from,
              ", ".join(envelope.rcpt_tos), message["subject"], files), flush=True)
        return "250 Message accepted for delivery"


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=2525)
    parser.add_argument("--dir", default="/tmp/smtp-standin")
    args = parser.parse_args()
    os.makedirs(args.dir, exist_ok=True)
    controller = Controller(SaveHandler(args.dir), hostname="127.0.0.1", port=args.port)
    controller.start()
    print("SMTP stand-in on 127.0.0.1:%d, messages in %s" % (args.port, args.dir), flush=True)
    try:
        while True:
            time.sleep(3600)
    except KeyboardInterrupt:
        controller.stop()


if __name__ == "__main__":
    main()
