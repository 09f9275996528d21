-- Stand-in XMPP server for runs and tests: Debian's prosody, on loopback only, with its data under
-- /tmp/ellavel-prosody. Started by stubs/xmpp/prosody.sh as a plain process (not the system service).
-- MyXMPP turns TLS off, so c2s runs unencrypted; SCRAM logs it in.
local dir = "/tmp/ellavel-prosody"
data_path = dir .. "/data"
pidfile = dir .. "/prosody.pid"
run_as_root = true
log = { info = dir .. "/prosody.log" }
certificates = "/etc/prosody/certs"

modules_enabled = { "disco"; "roster"; "saslauth"; "ping"; "posix" }
modules_disabled = { "s2s" }
authentication = "internal_hashed"
c2s_require_encryption = false
c2s_ports = { 5222 }
c2s_interfaces = { "127.0.0.1" }
s2s_ports = { }
http_ports = { }
https_ports = { }

VirtualHost "localhost"
