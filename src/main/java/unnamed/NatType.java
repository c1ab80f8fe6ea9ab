/*
 * Classifies NAT and firewall behaviour, plus unknown and failure outcomes.
 */
package unnamed;

enum NatType {

    NatTypeOpen,
    NatTypeConeNat,
    NatTypeRestrictedNat,
    NatTypePortRestrictedNat,
    NatTypeSymNat,
    NatTypeSymFirewall,
    NatTypeBlocked,
    NatTypeUnknown,
    NatTypeFailure
}
