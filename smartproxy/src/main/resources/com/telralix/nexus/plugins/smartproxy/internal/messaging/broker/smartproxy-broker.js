// Default broker configuration: the defaults set by the factory stand. A smartproxy-broker.js in the
// node's configuration directory takes this one's place; it sees "service" (the broker), "owner"
// (the factory) and "log".
log.debug("Default broker configuration for: {}", owner.getBaseDir());
