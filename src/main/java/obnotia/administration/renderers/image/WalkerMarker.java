package obnotia.administration.renderers.image;

class WalkerMarker {

    // parameter type that selects the package-private NodeCursor constructor
}
