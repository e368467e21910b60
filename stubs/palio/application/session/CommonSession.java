// Stand-in for the maker's Palio application framework: the base of a session signed in to an instance.
package palio.application.session;

public abstract class CommonSession {
}
