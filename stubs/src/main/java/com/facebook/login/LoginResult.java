// Stand-in for the Facebook SDK's LoginResult: written from the app's calls (it only passes the type
// around), so it has no members.
package com.facebook.login;

/**
 * The result of a successful login. The stand-in never logs anyone in, so none is ever made.
 */
public class LoginResult {
}
