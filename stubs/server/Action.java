// Stand-in for the app's backend server (the real one can't be had); not the real server.
package server;

/** One served path: turns a parsed request into a reply. Runs while the store is locked. */
interface Action {
    Reply handle(Req r) throws Exception;
}
